/*
 * Walks settings.xml from the assets with a pull parser, acting on each start tag by its name and
 * skipping all other events. Options go to a fixed set of boolean setters, colours and aspects are
 * appended to Constants' lists, value elements become key/value pairs, and the four prefix tags
 * set the prefixes that Resources looks drawables up by. Constants.parseSuccess turns true only
 * after the whole document has been read.
 */
package com.DrameRia.Pareser;

import android.content.Context;
import android.util.Xml;

import com.DrameRia.Model.Constants;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads assets/settings.xml into Constants: the prefixes, the on/off options, the colours and
 * aspects, and every value element as a key/value pair.
 */
public class SettingsParser {
    Context context;

    public SettingsParser(Context context) {
        this.context = context;
    }

    /**
     * Sets Constants.parseSuccess; an unreadable or malformed file throws to Constants.getInstance.
     */
    public void loadSettings() throws Exception {
        // Cleared first, so any exception below leaves it false for checkSettingsConfiguration to
        // report.
        Constants.parseSuccess = false;
        Constants constants = Constants.getInstance(context);
        InputStream in = context.getAssets().open("settings.xml");
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // next moves one event at a time. nextText below also consumes the element's text and
            // end tag, so the loop carries on after that element.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                String tag = parser.getName();
                if (tag.equals("option")) {
                    // Only the exact value on turns an option on; off, other text or a missing
                    // value gives false. For example, option name draw with value on calls
                    // setDraw(true).
                    setOption(constants, parser.getAttributeValue(null, "name"), "on".equals(parser.getAttributeValue(null, "value")));
                } else if (tag.equals("value")) {
                    constants.putValue(parser.getAttributeValue(null, "key"), parser.nextText());
                } else if (tag.equals("color")) {
                    // Appended to whatever the list already holds, one entry per element,
                    // duplicates included.
                    constants.getColors().add(parser.nextText());
                } else if (tag.equals("aspect")) {
                    constants.getAspects().add(parser.nextText());
                } else if (tag.equals("framePrefix")) {
                    constants.setFramePrefix(parser.nextText());
                } else if (tag.equals("framePrefixResizable")) {
                    constants.setFramePrefixResizable(parser.nextText());
                } else if (tag.equals("patternPrefix")) {
                    constants.setPatternPrefix(parser.nextText());
                } else if (tag.equals("stickerPrefix")) {
                    constants.setStickerPrefix(parser.nextText());
                }
            }
        } finally {
            // Closed in finally, so a parse error does not leave the asset stream open.
            in.close();
        }
        Constants.parseSuccess = true;
    }

    private void setOption(Constants constants, String name, boolean on) {
        // A switch on a null string throws NullPointerException, so an option without a name
        // aborts the load; unknown names are ignored.
        switch (name) {
            case "background":
                constants.setBackground(on);
                break;
            case "gallery":
                constants.setGallery(on);
                break;
            case "frame":
                constants.setFrame(on);
                break;
            case "photo":
                constants.setPhoto(on);
                break;
            case "stickers":
                constants.setStickers(on);
                break;
            case "text":
                constants.setText(on);
                break;
            case "draw":
                constants.setDraw(on);
                break;
            case "flip":
                constants.setFlip(on);
                break;
            case "duplicate":
                constants.setDuplicate(on);
                break;
        }
    }
}
