import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SpriteCanvas extends Canvas
{

/**
 * Draws a string in the given color.
 * @param s the text
 * @param g the graphics context
 * @param color the text color
 * @param x x position
 * @param y y position
 */
public static void drawColoredString(String s, Graphics g, int color, int x, int y)
{
  g.setColor(color);
  g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
}

/**
 * Draws the single character at index, advancing x by lineSpacing.
 * @param s the source string
 * @param g the graphics context
 * @param index index of the character to draw
 * @param len not used
 * @param x x position
 * @param y y position
 */
public static void drawTextColumn(String s, Graphics g, int index, int len, int x, int y)
{
  for (int c = index; c < index + 1; c ++)
  {
    g.drawSubstring(s, c, 1, x, y, Graphics.LEFT | Graphics.TOP);
    x += lineSpacing;  
  }
}

/**
 * returns the image frame for action 
 * @param action the frame table index
 * @return the frame image
 */
public static Image buildImage(int action)
{
  int pos, dataOffset, j;
  for(int i=0; i<frameIndices[action].length; i++){
    pos=frameIndices[action][i]*recordSize;
    // rebuild a PNG from the stored IHDR fields, image data and shared tail
    System.arraycopy(spriteData, pos, pngBuffer, 18, 2);pos += 2;
    System.arraycopy(spriteData, pos, pngBuffer, 22, 4);pos += 4;
    System.arraycopy(spriteData, pos, pngBuffer, 29, 4);pos += 4;
    // Big-endian offset into imageData. The top byte needs no mask because shifting it by 24 drops
    // its sign-extended bits.
    dataOffset=spriteData[pos++]<<24|spriteData[pos++]<<16&0x00FF0000|spriteData[pos++]<<8&0x0000FF00|spriteData[pos++]&0x000000FF;
    // Unsigned 16-bit length of the image data. It must not exceed pngDataSize, or the copy
    // overruns pngBuffer.
    j=spriteData[pos++]<<8&0x0000FF00|spriteData[pos ]&0x000000FF;
    System.arraycopy(imageData, dataOffset, pngBuffer, 33, j);
    // The 12-byte tail goes right after the image data, so the PNG ends at j + 45. Bytes left in
    // the shared buffer by a longer earlier part lie beyond that end and are ignored.
    System.arraycopy(imageData, tailOffset, pngBuffer, j + 33, 12);

    // Parts are cached by part index, so a part shared by several actions is decoded once.
    if (cachedImages[frameIndices[action][i]] == null)
    {
      cachedImages[frameIndices[action][i]] = Image.createImage(pngBuffer, 0, j + 45);
    }
  }
  // compose the parts into a single image unless the frame is a plain image
  Image srcImage;
  if(composedIndex[action]<0){
    srcImage=cachedImages[frameIndices[action][0]];
  }else{
    pixelBuffer=new int[spriteWidth[action]*spriteHeight[action]];
    for(int i=0; i<frameIndices[action].length; i++){
      partPixels=null;
      partPixels=new int[cachedImages[frameIndices[action][i]].getWidth()*cachedImages[frameIndices[action][i]].getHeight()];
      cachedImages[frameIndices[action][i]].getRGB(partPixels, 0, cachedImages[frameIndices[action][i]].getWidth(), 0, 0, cachedImages[frameIndices[action][i]].getWidth(), cachedImages[frameIndices[action][i]].getHeight());
      int w=cachedImages[frameIndices[action][i]].getWidth();
      int y1=frameY[action][i];
      int x1=frameX[action][i];
      for(int j1=0; j1<cachedImages[frameIndices[action][i]].getHeight(); j1++){
        // Copies the part row by row at its (x1, y1) offset. A part must fit inside the sprite, or
        // the copy throws or wraps into the next row. Later parts overwrite earlier pixels without
        // blending, so table order sets stacking.
        System.arraycopy(partPixels, j1*w, pixelBuffer, (y1+j1)*spriteWidth[action]+x1,w);
      }
      partPixels=null;
    }
    // Each call builds a new composed image and replaces the earlier one in this slot.
    composedImages[composedIndex[action]]=Image.createRGBImage(pixelBuffer, spriteWidth[action], spriteHeight[action], true);
    pixelBuffer=null;
    srcImage=composedImages[composedIndex[action]];
  }
  
  return srcImage;
}


/**
 * @param fileName the resource path
 * @return the image, or null if it cannot be loaded
 */
public static Image loadImage(final String fileName)
{
  Image i = null;
  try
  {
    i = Image.createImage(fileName);  	  
  }catch(java.io.IOException e){System.err.println( fileName + " is not find");return null;}
  return i;
}


/**
 * @param g the graphics context
 * @param image the image
 * @param x x position
 * @param y y position
 */
public static void drawImage(final Graphics g, final Image image, final int x, final int y) 
{
  g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
}

/**
 * @param g the graphics context
 * @param image the image
 * @param x x position
 * @param y y position
 * @param transform the sprite transform
 */
public static void drawImageRegion(Graphics g, Image image, int x, int y, int transform)
{
  g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.LEFT | Graphics.TOP);
}

/**
 * @param g the graphics context
 * @param image the image
 * @param x0 source x
 * @param y0 source y
 * @param width source width
 * @param height source height
 * @param x destination x
 * @param y destination y
 */
public static void drawClippedRegion(Graphics g, Image image, int x0, int y0, int width, int height, int x, int y)
{
  int _width = width;
  int _height = height;
  // Only the right and bottom edges are clamped, because drawRegion throws when the region passes
  // the image bounds.
  if (x0 + width > image.getWidth()){
    _width = image.getWidth() - x0;
  }
  
  if (y0 + height > image.getHeight()){
    _height = image.getHeight() - y0;
  }
  
  g.drawRegion(image, x0, y0, _width, _height, 0, x, y, Graphics.LEFT | Graphics.TOP);
}

/**
 * @param g the graphics context
 * @param image the image
 * @param x0 source x
 * @param y0 source y
 * @param width source width
 * @param height source height
 * @param x destination x
 * @param y destination y
 * @param transform the sprite transform
 */
public static void drawClippedRegionAnchored(Graphics g, Image image, int x0, int y0, int width, int height, int x, int y, int transform)
{
  int _width = width;
  int _height = height;
  if (x0 + width > image.getWidth()){
    _width = image.getWidth() - x0;
  }
  
  if (y0 + height > image.getHeight()){
    _height = image.getHeight() - y0;
  }
  
  g.drawRegion(image, x0, y0, _width, _height, transform, x, y, Graphics.LEFT | Graphics.TOP);
}

/**
 * @param a the value
 * @return the absolute value
 */
public static final int abs(final int a) 
{
  return 0 <= a ? a : - a;
}


/**
 * @param source the start value
 * @param destination the target value
 * @param t not used
 * @param currentTime the current time, out of 20 steps
 * @return the next value
 */
public static int easeStep(final int source, final int destination, final int t, final int currentTime)
{    
  int result;
  if (20 <= currentTime)
  {
    result = destination;
  }else
  {
    // Moves 1/(20 - currentTime) of the remaining distance. Example: 0 to 100 at time 10 gives 10;
    // at time 19 it reaches the target.
    result = source + (destination - source) / (20 - currentTime);
  }
  return result;   
}

private static Random random = new Random();
public static int randomRange(int min, int max)
{
  if(min>=max){
    return min;
  }else{
    // Result lies in [min, max); max itself is never returned.
    min += Math.abs(random.nextInt()) % (max - min);
    return min;
  }
}



public static int findStageIndex(int stage){// index of the first threshold greater than stage
    for(int i=0; i<GameData.stageThresholds.length; i ++){
      if(stage<GameData.stageThresholds[i])return i;
    }
    return GameData.stageThresholds.length;
  }

public static int lineSpacing;
public static String[] wrapText(String text)
  {
  int start = 0;
  int lineCount = 1;
  int limitCount=0;
  // lineSpacing must be set and nonzero first. Example: a spacing of 10 allows 20 characters per
  // line.
  limitCount = 200 / lineSpacing;

  // The first pass only counts lines so the array can be sized. '\n' and '@' both start a new
  // line, and '@' stays in the text.
  for (int loop = 0; loop < text.length(); loop++)
      {
      char temp = text.charAt(loop);


      if (temp == '\n')
          {
          lineCount++;
          start = loop + 1;
          }
      else if(temp == '@')
          {
          lineCount++;
          start=loop;
          }
      else
          {
          if (loop - start >= limitCount)
              {
              lineCount++;
              start = loop;
              }
          }

      }
  start = 0;
  String[] textArray = new String[lineCount];
  int count = 0;

  for (int loop = 0; loop < text.length();)
      {
      if (count == lineCount)
          break;
      char temp = text.charAt(loop);

      if (temp == '\n')
          {
          textArray[count] = text.substring(start, loop);
          start = loop + 1;
          // A line starting with '@' uses an extra slot, so some entries can remain null and
          // callers must check.
          if (textArray[count].length() > 0 && textArray[count].charAt(0) == '@')
              {
              count++;
              }
          count++;
          }
      else
          {
          if (loop - start >= limitCount)
              {
              textArray[count] = text.substring(start, loop);
              start = loop;
              count++;
              }
          if (loop == text.length() - 1)
              {
              textArray[count] = text.substring(start, text.length());
              }
          }
      loop++;
      }
  return textArray;
  }

/**
 * @param pointX point x
 * @param pointY point y
 * @param rectX rectangle x
 * @param rectY rectangle y
 * @param width rectangle width
 * @param height rectangle height
 * @return whether the point lies inside the rectangle
 */
protected static boolean containsPoint(int pointX, int pointY, int rectX, int rectY, int width, int height)
{
  if (pointX < rectX)
    return false;
  
  // Edges are inclusive, so a width of w accepts w + 1 x positions.
  if (pointX > rectX + width)
    return false;
  
  if (pointY < rectY)
    return false;
  
  if (pointY > rectY + height)
    return false;
  
  return true;
}
	
private static byte[] spriteData,imageData;
private static Image[] cachedImages;
private static int[][] frameIndices, frameX,frameY;
private static int[] spriteWidth, spriteHeight, composedIndex;
private static Image[] composedImages;
private static int composedImageCount;
private static DataInputStream dataStream;
private static int recordSize, tailOffset;
private static int pngDataSize;
public static int scale;
private static byte[] pngBuffer;
private static int[] pixelBuffer;
private static int[] partPixels;
protected final void loadFrameTable(){
  int frameCount;
  try{
    dataStream=new DataInputStream(getClass().getResourceAsStream("/hehe.fme"));
    frameCount=dataStream.readShort();
    composedImageCount=dataStream.readShort();

    composedImages = new Image[composedImageCount];
    frameIndices=new int[frameCount][];
    frameX=new int[frameCount][];
    frameY=new int[frameCount][];
    spriteWidth=new int[frameCount];
    spriteHeight=new int[frameCount];
    composedIndex=new int[frameCount];

    int len;
    for(int i=0; i<frameCount; i++){
      // Signed byte, so a count above 127 reads as negative and the array allocation throws.
      len=dataStream.readByte();
      frameIndices[i]=new int[len];frameX[i]=new int[len];frameY[i]=new int[len];
      for(int j=0; j<len; j++){
        frameIndices[i][j]=dataStream.readShort();	
        frameX[i][j]=dataStream.readShort();
        frameY[i][j]=dataStream.readShort();
      }
      spriteWidth[i]=dataStream.readShort();
      spriteHeight[i]=dataStream.readShort();
      // A negative value marks a frame drawn from a single cached image rather than composed.
      composedIndex[i]=dataStream.readShort();
    }
    dataStream.close();
  }catch(IOException exception){exception.printStackTrace();}
}
protected final void loadImageData(){
  int len,spriteDataLength;
  try{

    dataStream=new DataInputStream(getClass().getResourceAsStream("/hehe.boq"));
    len=dataStream.readInt();
    short imageCount=dataStream.readShort();
    // Each record needs at least 16 bytes, the amount buildImage reads from it.
    recordSize=dataStream.readByte();
    pngDataSize=dataStream.readShort();
    spriteDataLength=imageCount*recordSize;
    // len covers records plus image data. The last 12 bytes of imageData are the shared tail.
    // Example: len 1000 and 50 records of 16 bytes give tailOffset 188 and a 200-byte imageData.
    tailOffset=len-spriteDataLength-12;
    spriteData=new byte[spriteDataLength];
    imageData=new byte[tailOffset+12];

    cachedImages = new Image[imageCount];
  
    dataStream.readFully(spriteData);
    dataStream.readFully(imageData);
    
    dataStream.close();
  }catch(IOException exception){exception.printStackTrace();}
}
/**
 * Call after loadImageData, which sets pngDataSize, and before buildImage. After releaseBuffer,
 * buildImage fails until this runs again.
 */
protected static void writePngHeader()
{
  pngBuffer=new byte[pngDataSize+45];
  //PNG signature followed by the IHDR chunk length and type
  pngBuffer[0]=(byte)0x89;pngBuffer[1]=0x50;pngBuffer[2]=0x4E;pngBuffer[3]=0x47;pngBuffer[4]=0x0D;pngBuffer[5]=0x0A;pngBuffer[6]=0x1A;pngBuffer[7]=0x0A;pngBuffer[8]=0x00;pngBuffer[9]=0x00;pngBuffer[10]=0x00;pngBuffer[11]=0x0D;pngBuffer[12]=0x49;pngBuffer[13]=0x48;pngBuffer[14]=0x44;pngBuffer[15]=0x52;
}
protected static void releaseBuffer(){
  pngBuffer=null;
}
  
public static void drawTriangle(final Graphics g, final int x1, final int y1, 
    final int x2, final int y2, final int x3, final int y3, final int color)
{
  g.setColor(color);
  g.fillTriangle(x1, y1, x2, y2, x3, y3);
}

public static final void fillTrapezoidRows(final Graphics g, final int x1, final int x2, 
    final int y1, final int x3, final int x4, final int y2)
{
  // Rows y1 through y2 - 1 are filled, so the bottom row is left out. When y1 equals y2 the loop
  // never runs, so there is no division by zero.
  for (int yy = y1; yy < y2; ++yy)
  {
    final int minX = x1 + (x3 - x1) * (yy - y1) / (y2 - y1);
    final int maxX = x2 + (x4 - x2) * (yy - y1) / (y2 - y1);	
    g.fillRect(minX, yy, maxX - minX , 1);
  }
}
public static final void fillTrapezoidColumns(final Graphics g, final int y1, final int y2, 
    final int x1, final int y3, final int y4, final int x2)
{
  for (int xx = x1; xx < x2; ++xx)
  {
    final int minY = y1 + (y3 - y1) * (xx - x1) / (x2 - x1);
    final int maxY = y2 + (y4 - y2) * (xx - x1) / (x2 - x1);	
    g.fillRect(xx, minY, 1, maxY - minY);
  }
}	
}
