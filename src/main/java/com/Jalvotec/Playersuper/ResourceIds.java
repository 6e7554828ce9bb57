/*
 * Copies of the generated R ids under the names BalloonMarker uses, grouped in nested classes that
 * mirror R's attr, style, styleable and dimen groups.
 */
package com.Jalvotec.Playersuper;

/**
 * The resources of BalloonMarker (res/values/player.xml) under the names it uses.
 */
public final class ResourceIds {

    public static final class Attr {
        public static final int gBalloonMarkerStyle = R.attr.gBalloonMarkerStyle;
    }

    public static final class Style {
        /**
         * The fallback style and its text appearance; AbsSeekBar applies the text appearance when
         * it is built without attributes.
         */
        public static final int Genius_Widget_BalloonMarker = R.style.Genius_Widget_BalloonMarker;
        public static final int Genius_Widget_BalloonMarker_TextAppearance = R.style.Genius_Widget_BalloonMarker_TextAppearance;
    }

    public static final class Styleable {
        /**
         * The attribute array for obtainStyledAttributes; each BalloonMarker_ int below is an
         * index into the TypedArray it returns.
         */
        public static final int[] BalloonMarker = R.styleable.BalloonMarker;
        public static final int BalloonMarker_gMarkerTextPadding = R.styleable.BalloonMarker_gMarkerTextPadding;
        public static final int BalloonMarker_gMarkerTextAppearance = R.styleable.BalloonMarker_gMarkerTextAppearance;
        public static final int BalloonMarker_gMarkerBackgroundColor = R.styleable.BalloonMarker_gMarkerBackgroundColor;
        public static final int BalloonMarker_gFont = R.styleable.BalloonMarker_gFont;
        public static final int BalloonMarker_gMarkerSeparation = R.styleable.BalloonMarker_gMarkerSeparation;
        public static final int BalloonMarker_gMarkerElevation = R.styleable.BalloonMarker_gMarkerElevation;
    }

    public static final class Dimen {
        public static final int g_balloonMarker_textPadding = R.dimen.g_balloonMarker_textPadding;
        public static final int g_balloonMarker_separation = R.dimen.g_balloonMarker_separation;
    }
}
