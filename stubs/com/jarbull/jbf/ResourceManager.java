/*
 * Stand-in for the JarBull framework's ResourceManager (com.jarbull.jbf), which can't be had:
 * only the members the game calls, written from its callers.
 */
package com.jarbull.jbf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceManager {

    private static ResourceManager instance = new ResourceManager();

    /** The game's settings, from the key=value lines of /settings.txt. */
    public Properties settings = new Properties();

    private ResourceManager() {
        InputStream in = getClass().getResourceAsStream("/settings.txt");
        try {
            settings.load(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ResourceManager getInstance() {
        return instance;
    }

    /**
     * Draws the text in the default font on a transparent image of the text's size. The font
     * name is the framework's bitmap font, which this stand-in does not have.
     */
    public Image createTextImage(String text, String font) {
        Font f = Font.getDefaultFont();
        int width = Math.max(1, f.stringWidth(text));
        int height = f.getHeight();
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.setFont(f);
        g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        // the black ground becomes transparent, the text keeps its light pixels
        for (int i = 0; i < rgb.length; i++)
            rgb[i] = (rgb[i] & 0xFFFFFF) == 0 ? 0 : rgb[i] | 0xFF000000;
        return Image.createRGBImage(rgb, width, height, true);
    }
}
