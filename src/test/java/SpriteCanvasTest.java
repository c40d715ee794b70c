/*
 * Checks the static helpers of SpriteCanvas inside a headless emulator: assembling sprite frames
 * from the packed data, loading resources, drawing image regions with transforms and clipping,
 * drawing text, wrapping text, filling shapes, integer maths and stage lookup. The emulator starts
 * once before all tests, and the MIDlet's canvas loads the shipped data, which the first test
 * relies on without loading it again. Static state carries between tests, such as lineSpacing and
 * the header written before each buildImage call.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteCanvasTest
{
private static final int RED = 0xFF0000, BLUE = 0x0000FF, WHITE = 0xFFFFFF;

/**
 * Runs once before any test; launching SpriteMIDlet builds its FrameCanvas, which calls
 * loadImageData and loadFrameTable on the shared data.
 */
@BeforeClass
public static void startMidlet() throws Exception
{
  // the emulator's display, and the shipped sprites loaded by the MIDlet's canvas
  org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SpriteMIDlet"});
}

/**
 * Reads a single pixel and masks off the alpha byte, so results compare directly with the RGB
 * constants above.
 */
private static int rgb(Image image, int x, int y)
{
  int[] pixel = new int[1];
  image.getRGB(pixel, 0, 1, x, y, 1, 1);
  return pixel[0] & 0xFFFFFF;
}

@Test
public void startBuildsComposedFrameFromShippedFiles()
{
  SpriteCanvas.writePngHeader();
  Image frame = SpriteCanvas.buildImage(1);
  // The probes sit on both sides of each edge of the blue part: x 15 against 16 on the left, and
  // (39,23) against (40,24) at the far corner.
  assertEquals(48, frame.getWidth());
  assertEquals(32, frame.getHeight());
  assertEquals(RED, rgb(frame, 0, 0));
  assertEquals(RED, rgb(frame, 15, 8));
  assertEquals(BLUE, rgb(frame, 16, 8));
  assertEquals(BLUE, rgb(frame, 39, 23));
  assertEquals(RED, rgb(frame, 40, 24));
}

@Test
public void plainFrameBuiltFirstIsItsOnePart()
{
  // The empty paint override is only there so a canvas can be created to call its loaders.
  SpriteCanvas canvas = new SpriteCanvas()
  {
    protected void paint(Graphics g)
    {
    }
  };
  // Same order as FrameCanvas: image data, frame table, header, then the frame itself.
  canvas.loadImageData();
  canvas.loadFrameTable();
  SpriteCanvas.writePngHeader();
  Image frame = SpriteCanvas.buildImage(0);
  assertEquals(24, frame.getWidth());
  assertEquals(16, frame.getHeight());
  assertEquals(BLUE, rgb(frame, 0, 0));
}

@Test
public void loadImageReturnsResourceOrNull()
{
  Image image = SpriteCanvas.loadImage("/tiny.png");
  assertEquals(3, image.getWidth());
  assertEquals(2, image.getHeight());
  assertNull(SpriteCanvas.loadImage("/missing.png"));
}

@Test
public void drawImagesPlacesTransformsAndClamps()
{
  // A 4 by 2 source that is all blue except a red pixel at (0,0), so each transform shows where
  // that corner lands.
  int[] pixels = new int[8];
  java.util.Arrays.fill(pixels, 0xFF000000 | BLUE);
  pixels[0] = 0xFF000000 | RED;
  Image source = Image.createRGBImage(pixels, 4, 2, false);
  Image target = Image.createImage(20, 20);
  Graphics g = target.getGraphics();

  SpriteCanvas.drawImage(g, source, 5, 5);
  assertEquals(RED, rgb(target, 5, 5));
  assertEquals(BLUE, rgb(target, 6, 5));

  SpriteCanvas.drawImageRegion(g, source, 0, 10, Sprite.TRANS_MIRROR);
  // Mirroring moves the red pixel from column 0 to column 3 of the 4-wide image.
  assertEquals(BLUE, rgb(target, 0, 10));
  assertEquals(RED, rgb(target, 3, 10));

  SpriteCanvas.drawClippedRegion(g, source, 2, 1, 10, 10, 10, 0);
  // Only a 2 by 1 area is expected at (10,0): x 11 is blue, while x 12 and the row below keep the
  // mutable image's white background.
  assertEquals(BLUE, rgb(target, 11, 0));
  assertEquals(WHITE, rgb(target, 12, 0));
  assertEquals(WHITE, rgb(target, 10, 1));

  SpriteCanvas.drawClippedRegionAnchored(g, source, 0, 0, 10, 10, 10, 15, Sprite.TRANS_MIRROR);
  // Mirrored and anchored at (10,15), red lands at x 13, and x 14 stays white, so the drawn width
  // is 4.
  assertEquals(RED, rgb(target, 13, 15));
  assertEquals(BLUE, rgb(target, 10, 16));
  assertEquals(WHITE, rgb(target, 14, 15));
}

@Test
public void drawTextInColourAndOneColumn()
{
  Image coloured = Image.createImage(20, 20);
  SpriteCanvas.drawColoredString("W", coloured.getGraphics(), RED, 0, 0);
  boolean found = false;
  for (int y = 0; y < 20; y++)
  {
    for (int x = 0; x < 20; x++)
    {
      found |= rgb(coloured, x, y) == RED;
    }
  }
  assertTrue(found);

  Image column = Image.createImage(20, 20);
  Image expected = Image.createImage(20, 20);
  // With arguments 1 and 2, "iW" must match a plain drawString of "W" at the origin, pixel for
  // pixel.
  SpriteCanvas.drawTextColumn("iW", column.getGraphics(), 1, 2, 0, 0);
  expected.getGraphics().drawString("W", 0, 0, Graphics.LEFT | Graphics.TOP);
  int[] drawn = new int[400];
  int[] want = new int[400];
  column.getRGB(drawn, 0, 20, 0, 0, 20, 20);
  expected.getRGB(want, 0, 20, 0, 0, 20, 20);
  assertArrayEquals(want, drawn);
}

@Test
public void wrapTextBreaksAtNewlineLimitAndAt()
{
  // lineSpacing is static, so this value stays set for any later test.
  SpriteCanvas.lineSpacing = 10;
  assertArrayEquals(new String[] {"ab", "cd"}, SpriteCanvas.wrapText("ab\ncd"));
  assertArrayEquals(new String[] {"abcdefghijklmnopqrst", "u"}, SpriteCanvas.wrapText("abcdefghijklmnopqrstu"));
  // A line starting with '@' is expected to be followed by a null entry before the next line.
  assertArrayEquals(new String[] {"@ab", null, "cd"}, SpriteCanvas.wrapText("@ab\ncd"));
  assertArrayEquals(new String[] {"ab", "c"}, SpriteCanvas.wrapText("ab\nc"));
}

@Test
public void shapesFillTheirArea()
{
  Image target = Image.createImage(20, 20);
  Graphics g = target.getGraphics();
  SpriteCanvas.drawTriangle(g, 0, 10, 10, 10, 0, 19, BLUE);
  // (1,11) lies inside the triangle; (9,18) lies past its slanted edge.
  assertEquals(BLUE, rgb(target, 1, 11));
  assertEquals(WHITE, rgb(target, 9, 18));

  g.setColor(RED);
  // rows 0 to 3, from x 0 to 4 + row
  SpriteCanvas.fillTrapezoidRows(g, 0, 4, 0, 0, 8, 4);
  // Row 3 runs from x 0 up to 4 + 3 = 7 exclusive, so x 6 is red and x 7 is white.
  assertEquals(RED, rgb(target, 6, 3));
  assertEquals(WHITE, rgb(target, 7, 3));
  assertEquals(WHITE, rgb(target, 0, 4));
  // columns 10 to 13, from y 0 to 4 + column - 10
  SpriteCanvas.fillTrapezoidColumns(g, 0, 4, 10, 0, 8, 14);
  // Column 13 reaches y 4 + 3 = 7 exclusive, so y 6 is red and y 7 is white.
  assertEquals(RED, rgb(target, 13, 6));
  assertEquals(WHITE, rgb(target, 13, 7));
  assertEquals(WHITE, rgb(target, 14, 0));
}

@Test
public void gameMaths()
{
  assertEquals(3, SpriteCanvas.abs(-3));
  assertEquals(4, SpriteCanvas.abs(4));
  assertEquals(10, SpriteCanvas.easeStep(0, 100, 0, 10));
  assertEquals(100, SpriteCanvas.easeStep(0, 100, 0, 20));
  for (int i = 0; i < 100; i++)
  {
    int r = SpriteCanvas.randomRange(3, 5);
    assertTrue(r == 3 || r == 4);
  }
  // A range whose upper bound lies below the lower bound returns the lower bound, 6.
  assertEquals(6, SpriteCanvas.randomRange(6, 2));
  // Both edges count as inside: (10,20) and (0,0) pass for the box spanning 0 to 10 by 0 to 20.
  assertTrue(SpriteCanvas.containsPoint(10, 20, 0, 0, 10, 20));
  assertTrue(SpriteCanvas.containsPoint(0, 0, 0, 0, 10, 20));
  assertFalse(SpriteCanvas.containsPoint(11, 5, 0, 0, 10, 20));
  assertFalse(SpriteCanvas.containsPoint(5, 21, 0, 0, 10, 20));
  assertFalse(SpriteCanvas.containsPoint(-1, 5, 0, 0, 10, 20));
  assertFalse(SpriteCanvas.containsPoint(5, -1, 0, 0, 10, 20));
}

@Test
public void findStageIndexAgainstThresholds()
{
  assertEquals(0, SpriteCanvas.findStageIndex(0));
  assertEquals(1, SpriteCanvas.findStageIndex(5));
  assertEquals(2, SpriteCanvas.findStageIndex(15));
  // With thresholds {5, 10, 20, 40}, 40 is not exceeded by any entry, so the result is the table
  // length, 4.
  assertEquals(4, SpriteCanvas.findStageIndex(40));
}
}
