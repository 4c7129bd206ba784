/*
 * Keeps two records in one RMS record store: a settings record (title, score, sound flag) at
 * record id 1 and a table of 15 shorts from GameData.keys at record id 2. Each save packs its
 * values into a BinaryDataStore, turns it into bytes, opens the store, overwrites or appends the
 * record, then closes the store. Each load reads the raw record back. When the settings record is
 * missing, defaults are written; when the table record is missing, the current key values are
 * saved instead. The shared static store field holds a handle only between openStore and
 * closeStore within one method.
 */
import javax.microedition.rms.RecordStore;

final class SettingsStore {

   /**
    * Name of the one record store that both records share; openStore creates it on first use.
    */
   private static String storeName = "RMS";
   private static int defaultRecordId = 0;
   private static int scoreSlot = 1;
   /**
    * RMS record id of the table; saveTable and readTableRecord compare getNumRecords with it to
    * choose between overwriting and appending.
    */
   private static int tableRecordId = 2;
   private static int recordId5 = 3;
   private static int recordId6 = 4;
   private static int soundSlot = 5;
   private static int recordId8 = 6;
   private static int recordId9 = 7;
   private static int recordId10 = 8;
   private static int recordId11 = 9;
   private static int recordId12 = 10;
   private static int recordId13 = 11;
   private static int recordId14 = 12;
   private static int recordId15 = 13;
   private static int lastRecordId = 14;
   private static int reservedRecordId = 0;


   public SettingsStore() {
   }

   /**
    * Title goes in slot 0, score in scoreSlot and sound in soundSlot.
    * loadSettings reads the same slots.
    */
   public static void saveSettings() {
      try {
         BinaryDataStore data = new BinaryDataStore();
         data.putString(0, GameData.title);
         data.putInt(scoreSlot, GameData.score);
         data.putBoolean(soundSlot, GameData.soundOn);
         byte[] recordData = data.toBytes();

         try {
            openStore(storeName);
            // RMS record ids start at 1. A nonempty store already holds the settings record, which
            // is overwritten; an empty store gets it added as record 1.
            if(store.getNumRecords() > 0) {
               store.setRecord(1, recordData, 0, recordData.length);
            } else {
               store.addRecord(recordData, 0, recordData.length);
            }
         } catch (Exception ignored) {
         }

         // Runs even when the inner write failed, because that failure is swallowed, so the store
         // is closed either way.
         closeStore();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public final void loadSettings() {
      try {
         byte[] recordData;
         // A missing record or any read failure gives null. The defaults are then written back so
         // the next load finds a record.
         if((recordData = readSettingsRecord(storeName)) == null) {
            GameData.title = "";
            GameData.score = 0;
            GameData.soundOn = true;
            saveSettings();
            return;
         }

         BinaryDataStore data = new BinaryDataStore(recordData);
         GameData.title = data.getString(0);
         GameData.score = data.getInt(scoreSlot);
         GameData.soundOn = data.getBoolean(soundSlot);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Shared handle, set by openStore and cleared by closeStore; each public method opens and
    * closes it around its own access.
    */
   private static RecordStore store = null;

   private static void closeStore() {
      if(store == null) {
         return;
      } else {
         try {
            store.closeRecordStore();
         } catch (Exception ignored) {
         }

         store = null;
      }
   }

   private static void openStore(String storeName) {
      try {
         store = RecordStore.openRecordStore(storeName, true);
      } catch (Exception ignored) {
      }

   }

   private static byte[] readSettingsRecord(String storeName) {
      byte[] recordData = null;
      try {
         openStore(storeName);
         if(store.getNumRecords() > 0) {
            recordData = store.getRecord(1);
         }

         closeStore();
      } catch (Exception ex) {
         recordData = null;
      }

      return recordData;
   }

   public static void saveTable() {
      try {
         BinaryDataStore data = new BinaryDataStore();
         for(int i = 0; i < 15; i++) {
            data.putShort(i, GameData.keys[i].getValue());
         }
         byte[] tableData = data.toBytes();

         try {
            openStore(storeName);
            // With at least two records, record 2 is overwritten. Otherwise the append takes the
            // next id, which is 2 only when the settings record already exists as record 1.
            if(store.getNumRecords() >= tableRecordId) {
               store.setRecord(tableRecordId, tableData, 0, tableData.length);
            } else {
               store.addRecord(tableData, 0, tableData.length);
            }
         } catch (Exception ignored) {
         }

         closeStore();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public final void loadTable() {
      try {
         byte[] recordData;
         // With no table record yet, the current GameData.keys values are stored as the first
         // table rather than being replaced.
         if((recordData = readTableRecord(storeName, tableRecordId)) == null) {
            saveTable();
            return;
         }

         BinaryDataStore data = new BinaryDataStore(recordData);
         for(int i = 0; i < 15; i++) {
            GameData.keys[i].setValue(data.getShort(i));
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   private static byte[] readTableRecord(String storeName, int recordIndex) {
      byte[] recordData = null;

      try {
         openStore(storeName);
         if(store.getNumRecords() >= tableRecordId) {
            recordData = store.getRecord(tableRecordId);
         }

         closeStore();
      } catch (Exception ex) {
         recordData = null;
      }

      return recordData;
   }

}
