/**
 * Part-based sprite. partInfo rows describe source rectangles on the sheet, partOffsets rows place
 * parts within a frame, and seqTable rows time frames into sequences. setFrame selects a seqTable
 * row, not a partOffsets row.
 */
public final class SpriteAnimation {
	/**
	 * Each row holds 6 integers. Column 1 picks the image in parts, columns 2 and 3 give the
	 * source x and y on the sheet, and columns 4 and 5 give the width and height.
	 */
	private int[][] partInfo = null;
	/**
	 * Indexed by frame and then by part. Each row holds 9 integers: column 0 is a partInfo row,
	 * columns 1 and 2 are the x and y offsets, and column 3 is the flip flag that drawFrame uses.
	 */
	private int[][][] partOffsets = null;
	/**
	 * Indexed by sequence and then by step. Each row holds 10 integers: column 0 is the frame,
	 * column 1 the tick count, columns 2 and 3 the offset, and column 4 the flip flag.
	 */
	private int[][][] seqTable = null;
	private ImageWrapper[] parts = null;// image parts

	
	/**
	 * This playback state is cleared by reset, except for currentSequence and skipCount. While
	 * skipCount is non-zero, advance only decrements it.
	 */
	private int tick;
	private int seqIndex;
	private int loopCount;
	private int currentSequence;	
	private int skipCount;
	private boolean finished;

	// for loading
	private static int parseCursor = 0;

	public SpriteAnimation() {
		parts = null;
		partInfo = null;
		partOffsets = null;
		seqTable = null;
		tick = 0;
		seqIndex = 0;
		loopCount = 0;
		currentSequence = 0;
		skipCount = 0;
		finished = false;
	}

	/**
	 * The copy shares the tables and images but starts with fresh playback state from the
	 * constructor.
	 */
	public final SpriteAnimation copy() {
		SpriteAnimation sa = new SpriteAnimation();
		sa.parts = parts;
		sa.partInfo = partInfo;
		sa.partOffsets = partOffsets;
		sa.seqTable = seqTable;
		return sa;
	}

	/**
	 * Each byte is cast to a char, so only ASCII text reads as written. The cursor steps past the
	 * newline. Once the data is exhausted, every further call returns "".
	 */
	private static String readLine(byte[] data) {
		StringBuffer strBuf = new StringBuffer("");
		while (parseCursor < data.length && data[parseCursor] != '\n') {
			if (data[parseCursor] != '\r') {
				strBuf.append((char)data[parseCursor]);
			}
			parseCursor++;
		}
		parseCursor++;
		return strBuf.toString();
	}

	public static SpriteAnimation load(byte[] spriteTxtData, byte[] spriteImgData) {
		SpriteAnimation aNewSprite = new SpriteAnimation();

		parseCursor = 0;

		String data;

		// load part images
		data = readLine(spriteTxtData);
		int numParts = Integer.parseInt(data);
		aNewSprite.parts = new ImageWrapper[numParts];
		for (int i = 0; i < numParts; i++) {
			data = readLine(spriteTxtData);
			// Each part consumes one line, and every part image is built from the same
			// spriteImgData.
			aNewSprite.parts[i] = new ImageWrapper(spriteImgData);
		}

		// load part info
		data = readLine(spriteTxtData);
		// An empty count line leaves partInfo null. Bad numbers throw NumberFormatException out of
		// load.
		if (data.length() > 0) {
			int bound = Integer.parseInt(data);
			aNewSprite.partInfo = new int[bound][];
			for (int i = 0; i < bound; i++) {
				aNewSprite.partInfo[i] = new int[6];
				String[] vals = BinaryResources.splitOnChar(readLine(spriteTxtData), ',');
				for (int j = 0; j < 6; j++) {
					aNewSprite.partInfo[i][j] = Integer.parseInt(vals[j]);
				}
			}
		}

		// load part offset
		data = readLine(spriteTxtData);
		if (data.length() > 0) {
			int bound = Integer.parseInt(data);
			aNewSprite.partOffsets = new int[bound][][];
			for (int i = 0; i < bound; i++) {
				data = readLine(spriteTxtData);
				int bound2 = Integer.parseInt(data);
				aNewSprite.partOffsets[i] = new int[bound2][];
				for (int j = 0; j < bound2; j++) {
					aNewSprite.partOffsets[i][j] = new int[9];
					String[] vals = BinaryResources.splitOnChar(readLine(spriteTxtData), ',');
					for (int k = 0; k < 9; k++) {
						aNewSprite.partOffsets[i][j][k] = Integer.parseInt(vals[k]);
					}
				}
			}
		}

		// load sequence info
		data = readLine(spriteTxtData);
		if (data.length() > 0) {
			int bound = Integer.parseInt(data);
			aNewSprite.seqTable = new int[bound][][];
			for (int i = 0; i < bound; i++) {
				data = readLine(spriteTxtData);
				int bound2 = Integer.parseInt(data);
				aNewSprite.seqTable[i] = new int[bound2][];
				for (int j = 0; j < bound2; j++) {
					aNewSprite.seqTable[i][j] = new int[10];
					String[] vals = BinaryResources.splitOnChar(readLine(spriteTxtData), ',');

					for (int k = 0; k < 10; k++) {
						aNewSprite.seqTable[i][j][k] = Integer.parseInt(vals[k]);
					}
				}
			}
		}

		return aNewSprite;
	}
	
	/**
	 * The width is that of the frame's first part, and seq is not used. An empty frame gives -1,
	 * and any exception gives 0.
	 */
	public final int getWidth(int frame, int seq) {
		try {
			if (partOffsets[frame].length <= 0) {
				return -1;
			}
			int part = partOffsets[frame][0][0];
			return partInfo[part][4];
		} catch (Exception e) {
			BinaryResources.log("FRAME_ID: " + frame + ";index: " + 0 + "; length: " + partOffsets[frame].length + ";Exception e :" + e.toString());
			return 0;
		}
	}
	
	/**
	 * Unlike getWidth, this method catches nothing, so a bad frame index throws to the caller.
	 */
	public final int getHeight(int frame, int seq) {
		if (partOffsets[frame].length > 0) {
			int part = partOffsets[frame][0][0];
			return partInfo[part][5];
		}
		return -1;
	}
	
	private void drawPart(Painter g, int partId, int x, int y, int flip) {
		int width = partInfo[partId][4];
		int height = partInfo[partId][5];
		if (width <= 0 || height <= 0) {
			return;
		}
		
		// store current clip
		int saveClipX = g.getClipX();
		int saveClipY = g.getClipY();
		int saveClipW = g.getClipWidth();
		int saveClipH = g.getClipHeight();
		
		// Clip to the overlap of the part's rectangle and the current clip. For example, a clip of
		// (0,0,100,100) and a part 20 wide at x=90 give a clip from x=90 that is 10 wide.
		int stopClipX = x;
		int stopClipY = y;
		int stopClipW = x + width;
		int stopClipH = y + height;
		if (x < saveClipX) {
			stopClipX = saveClipX;
		}
		if (y < saveClipY) {
			stopClipY = saveClipY;
		}
		if (stopClipW > saveClipX + saveClipW) {
			stopClipW = saveClipX + saveClipW;
		}
		if (stopClipH > saveClipY + saveClipH) {
			stopClipH = saveClipY + saveClipH;
		}

		// Turns the right and bottom edges back into a width and a height.
		stopClipW -= stopClipX;
		stopClipH -= stopClipY;

		g.setClip(stopClipX, stopClipY, stopClipW, stopClipH);
		
		//Neu la 1, ve sprite dao nguoc lai
		if (flip == 1) {
			g.drawImageRegion(
					parts[partInfo[partId][1]], 
					partInfo[partId][2],
					partInfo[partId][3],
					partInfo[partId][4], //width
					partInfo[partId][5], //height
					2,
					x,
					y,
					0);
		} else {
			// The whole sheet is drawn shifted so that the source corner lands on (x,y), and the
			// clip hides the rest. For example, a source at (32,16) drawn at (100,50) puts the
			// sheet origin at (68,34).
			g.drawImage(
					parts[partInfo[partId][1]], 
					x - partInfo[partId][2], 
					y - partInfo[partId][3],
					0);
		}
		
		// restore clip
		g.setClip(saveClipX, saveClipY, saveClipW, saveClipH);
	}
	
	public final void drawFrame(Painter g, int frameId, int x, int y) {
		int size = partOffsets[frameId].length;
		for (int j = 0; j < size; j++) {
			int flip = partOffsets[frameId][j][3];
			drawPart(g, partOffsets[frameId][j][0], x + partOffsets[frameId][j][1], y + partOffsets[frameId][j][2], flip);
		}
	}
	
	/**
	 * The sequence resets only when it changes, so calling this every frame keeps playback going.
	 */
	public final void setFrame(int sequence) {
		if (currentSequence != sequence) {
			reset();
			currentSequence = sequence;
		}
	}

	// flipParam is ignored; the flip always comes from the sequence table
	public final void drawSequence(Painter g, int x, int y, int flipParam) {

		if (seqTable[currentSequence].length > 0) {
			int flip = seqTable[currentSequence][seqIndex][4];
			int frameId = seqTable[currentSequence][seqIndex][0];
			x += seqTable[currentSequence][seqIndex][2];
			y += seqTable[currentSequence][seqIndex][3];
			int size = partOffsets[frameId].length;
			for (int j = 0; j < size; j++) {
				int x2, y2;
				// Mirroring also mirrors the part's position around x. For example, with x=100, an
				// offset of 10 and a width of 20, the part starts at 70.
				if (flip == 1) {
					x2 = x - (partOffsets[frameId][j][1] + partInfo[partOffsets[frameId][j][0]][4]);
				} else {
					x2 = x + partOffsets[frameId][j][1];
				}
				
				y2 = y + partOffsets[frameId][j][2];
				drawPart(g, partOffsets[frameId][j][0], x2, y2, flip);
			}
		}
	}

	public final void reset() {
		tick = 0;
		seqIndex = 0;
		loopCount = 0;
		finished = false;
	}
	
	public final void advance(int loopLimit) {	
		if (skipCount != 0) {
			skipCount--;
			return;
		}

		if (seqTable[currentSequence].length == 0) {
			finished = true;
		}

		if (finished) {
			return;
		}

		// A step stays for as many calls as its column 1 value, so a value of 3 holds it for three
		// calls. For loopLimit n, the sequence plays n+1 times, so 2 gives three passes.
		if (tick == seqTable[currentSequence][seqIndex][1]) {
			if (seqIndex < seqTable[currentSequence].length - 1) {
				seqIndex++;
			} else {
				// end of sequence: loop (-1 forever, otherwise up to loopLimit times) or finish
				if (loopLimit != 0) {
					if (loopLimit == -1) {
						seqIndex = 0;
						loopCount = 0;
					} else {
						if (loopCount < loopLimit) {
							seqIndex = 0;
							loopCount++;
						} else {
							finished = true;
						}
					}
				} else {
					finished = true;
				}
			}
			tick = 0;
		}
		tick++;
	}

	public final boolean isFinished() {
		return finished;
	}
}
