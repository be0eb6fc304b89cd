/*
 * Builds a circular option tile that shows either a font sample or a sound icon, plus an active or
 * inactive look. setFontName and setSoundName each put the tile into one mode and clear the other
 * mode's name. setActive then recolours the outline and the label, and for sound tiles it also
 * swaps the icon drawable.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

public class FontOptionView extends RelativeLayout {
    public TextView label;
    public ImageView background;
    public ImageView soundIcon ;
    public ImageView noSoundIcon ;

    /**
     * After either setter runs, exactly one of these two names is non-null; setActive uses
     * soundName to decide whether to swap icons.
     */
    String fontName ;
    String soundName ;

    public FontOptionView(Context context) {
        super(context);

        initViews();
    }

    protected void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.view_font_sound, this);

        label = (TextView)findViewById(R.id.txt);
        background = (ImageView)findViewById(R.id.imgBackground);
        soundIcon = (ImageView)findViewById(R.id.imgSound);
        noSoundIcon = (ImageView)findViewById(R.id.imgNoSound);
    }

    /**
     * These two label colours are picked by setActive.
     */
    int inactiveColor =  Color.parseColor("#4C4C4C");
    int activeColor =  Color.parseColor("#4884F9");
    public FontOptionView setFontName(String name){
        fontName = name;
        soundName = null;
        // INVISIBLE keeps the sound icon's space in the layout, while GONE removes the no-sound
        // icon completely.
        soundIcon.setVisibility(View.INVISIBLE);
        noSoundIcon.setVisibility(View.GONE);
        label.setVisibility(View.VISIBLE);
        // The label always shows the single letter "f", drawn in the requested typeface, as a
        // sample.
        label.setText("f");
        Typeface font = Typeface.create(name, Typeface.NORMAL);
        label.setTypeface(font);

        return this;
    }

    public FontOptionView setSoundName(String name){
        soundName = name;
        fontName = null;

        // name must not be null, because equals is called on it; only the exact string "noSound"
        // selects the crossed-out icon.
        if(name.equals("noSound")) {
            soundIcon.setVisibility(View.GONE);
            noSoundIcon.setVisibility(View.VISIBLE);
        }
        else {
            soundIcon.setVisibility(View.VISIBLE);
            noSoundIcon.setVisibility(View.GONE);
        }
        // The label stays hidden but keeps its space in the layout.
        label.setVisibility(View.INVISIBLE);
        return this;
    }

    private String logTag = "VSFontOption";
    public void setActive(boolean active){
        Log.d(logTag, "setActive "+active+ " fontName "+fontName);
        background.setImageResource(active? R.drawable.shape_circle_outline_blue : R.drawable.shape_circle_outline_grey);
        label.setTextColor(active? activeColor : inactiveColor);
        // Icons are swapped only for tiles set by setSoundName; font tiles change just their
        // outline and text colour.
        if(soundName!=null) {
            if(soundName.equals("noSound")) {
                noSoundIcon.setImageResource(active ? R.drawable.ic_nosound_active : R.drawable.ic_nosound_inactive);
            }
            else soundIcon.setImageResource(active? R.drawable.ic_sound_active : R.drawable.ic_sound_inactive);
        }

    }
}
