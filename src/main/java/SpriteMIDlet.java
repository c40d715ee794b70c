import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows a canvas with every frame of the packed sprites.
 */
public class SpriteMIDlet extends MIDlet
{

protected void startApp()
{
  Display.getDisplay(this).setCurrent(new FrameCanvas());
}

protected void pauseApp()
{
}

protected void destroyApp(boolean unconditional)
{
}

static class FrameCanvas extends SpriteCanvas
{
  // the shipped frame table holds two frames
  private Image[] frames = new Image[2];

  FrameCanvas()
  {
    loadImageData();
    loadFrameTable();
    writePngHeader();
    for (int i = 0; i < frames.length; i++)
    {
      frames[i] = buildImage(i);
    }
    releaseBuffer();
  }

  protected void paint(Graphics g)
  {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    int x = 0;
    for (int i = 0; i < frames.length; i++)
    {
      drawImage(g, frames[i], x, 0);
      x += frames[i].getWidth();
    }
  }
}
}
