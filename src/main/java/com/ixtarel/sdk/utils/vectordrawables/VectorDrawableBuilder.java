/*
 * Parses a vector XML resource once, in the constructor, into an ordered list of paths and an
 * index of the named ones, then installs a custom drawable that reads that list on every draw. The
 * drawable and the VectorPath handles are inner classes that share the builder's state. A handle's
 * setter therefore changes what the next draw paints, and it calls invalidateSelf to request that
 * draw. width and height give the drawable's intrinsic size; the viewport size gives the scale
 * from path coordinates to its bounds.
 */
package com.ixtarel.sdk.utils.vectordrawables;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a &lt;vector&gt; drawable resource and shows it in the ImageView through its own drawable,
 * so that the paths named with android:name can be recoloured at run time through findPath.
 * Each path keeps its pathData, fill and stroke colour, alpha and stroke width; the paths are
 * drawn in file order, scaled from the viewport to the bounds. Group transforms are not applied.
 */
public class VectorDrawableBuilder {

    /**
     * Every attribute lookup uses this namespace; an attribute written without it is not found and
     * its default applies.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /**
     * Paths in file order, which is also the paint order: later paths are drawn over earlier ones.
     */
    private final List<VectorPath> paths = new ArrayList<>();
    /**
     * Holds only paths that have android:name. If a name repeats, the last path with it wins here,
     * while both paths stay in paths and are drawn.
     */
    private final Map<String, VectorPath> namedPaths = new HashMap<>();
    /**
     * Created together with the builder, so VectorPath setters can invalidate it before the
     * constructor has installed it.
     */
    private final PathsDrawable drawable = new PathsDrawable();
    private float viewportWidth;
    private float viewportHeight;
    /**
     * Stay -1 unless a vector tag supplies a size; the drawable reports -1 as its intrinsic size,
     * which for Drawable means it has none.
     */
    private int width = -1;
    private int height = -1;

    public VectorDrawableBuilder(Context context, int drawableRes, ImageView imageView) {
        XmlResourceParser parser = context.getResources().getXml(drawableRes);
        try {
            // Acts only on start tags, and only on vector and path. Group and clip-path tags are
            // passed over, so paths inside a group are still drawn but without the group's
            // transforms.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if ("vector".equals(parser.getName())) {
                    // A missing viewport attribute gives 0, and draw then paints nothing.
                    viewportWidth = parser.getAttributeFloatValue(ANDROID, "viewportWidth", 0);
                    viewportHeight = parser.getAttributeFloatValue(ANDROID, "viewportHeight", 0);
                    // The attribute ids must be in ascending order: height (0x01010155) before width.
                    TypedArray size = context.getResources().obtainAttributes(parser, new int[]{android.R.attr.height, android.R.attr.width});
                    // getDimensionPixelSize converts to pixels for the current density; for
                    // example, 24dp at density 2.0 gives 48.
                    height = size.getDimensionPixelSize(0, -1);
                    width = size.getDimensionPixelSize(1, -1);
                    size.recycle();
                } else if ("path".equals(parser.getName())) {
                    // Each path's Path object is parsed once here and reused on every draw.
                    VectorPath path = new VectorPath(PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID, "pathData")));
                    // Without fillColor the colour is transparent, and draw then skips the fill.
                    path.fillColor = parser.getAttributeIntValue(ANDROID, "fillColor", Color.TRANSPARENT);
                    path.fillAlpha = parser.getAttributeFloatValue(ANDROID, "fillAlpha", 1f);
                    path.strokeColor = parser.getAttributeIntValue(ANDROID, "strokeColor", Color.TRANSPARENT);
                    path.strokeAlpha = parser.getAttributeFloatValue(ANDROID, "strokeAlpha", 1f);
                    // A missing strokeWidth gives 0, which keeps the stroke from drawing even when
                    // a stroke colour is set.
                    path.strokeWidth = parser.getAttributeFloatValue(ANDROID, "strokeWidth", 0f);
                    paths.add(path);
                    String name = parser.getAttributeValue(ANDROID, "name");
                    // Named paths are also indexed for findPath; unnamed ones can only be drawn.
                    if (name != null) namedPaths.put(name, path);
                }
            }
        } catch (Exception e) {
            // A failure while reading events or parsing pathData becomes an
            // IllegalArgumentException carrying the resource id, and the ImageView is left without
            // the new drawable.
            throw new IllegalArgumentException("Cannot read vector drawable " + drawableRes, e);
        } finally {
            // The parser is closed on success and on failure alike.
            parser.close();
        }
        // The drawable is installed only after all paths are read, so its first draw sees the full
        // list.
        imageView.setImageDrawable(drawable);
    }

    /**
     * Returns the path with that android:name, or null when the vector has none.
     */
    public VectorPath findPath(String name) {
        // Lookup is by exact, case-sensitive name.
        return namedPaths.get(name);
    }

    /**
     * One path of the vector. Each setter redraws the drawable.
     */
    public class VectorPath {
        private final Path path;
        private int fillColor;
        private float fillAlpha;
        private int strokeColor;
        private float strokeAlpha;
        private float strokeWidth;

        /**
         * Package-private, so handles are created only while the constructor parses and are tied
         * to this builder's drawable.
         */
        VectorPath(Path path) {
            this.path = path;
        }

        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
            drawable.invalidateSelf();
        }

        /**
         * Scales the fill colour's own alpha at draw time; 0.5 on an opaque colour gives round(255
         * × 0.5) = 128.
         */
        public void setFillAlpha(float fillAlpha) {
            this.fillAlpha = fillAlpha;
            drawable.invalidateSelf();
        }

        /**
         * A stroke colour shows only if the XML gave a strokeWidth above 0.
         */
        public void setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            drawable.invalidateSelf();
        }
    }

    /**
     * Draws the shared path list. The alpha set from outside scales every colour, on top of each
     * path's own alpha.
     */
    private class PathsDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int alpha = 255;

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // Nothing is drawn until the bounds are non-empty and the viewport is known; this
            // check also avoids dividing by zero in the scale below.
            if (viewportWidth <= 0 || viewportHeight <= 0 || bounds.isEmpty()) return;
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            // Scales each axis on its own. For example, a 24×24 viewport in 96×48 bounds scales by
            // 4 across and 2 down, so the aspect ratio is not kept.
            canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
            for (VectorPath p : paths) {
                // A fill colour whose alpha is 0 skips the fill draw entirely, whatever fillAlpha
                // is.
                if (Color.alpha(p.fillColor) != 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(withAlpha(p.fillColor, p.fillAlpha));
                    canvas.drawPath(p.path, paint);
                }
                if (Color.alpha(p.strokeColor) != 0 && p.strokeWidth > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    // Stroke width is in viewport units and is scaled by the canvas along with the
                    // path.
                    paint.setStrokeWidth(p.strokeWidth);
                    paint.setColor(withAlpha(p.strokeColor, p.strokeAlpha));
                    canvas.drawPath(p.path, paint);
                }
            }
            // Undoes the translate and scale, so the caller's canvas state is unchanged.
            canvas.restore();
        }

        private int withAlpha(int color, float pathAlpha) {
            // Multiplies three alphas: colour alpha × path alpha × drawable alpha / 255. For
            // example, colour alpha 200, path alpha 0.5 and drawable alpha 128 give round(50.2) =
            // 50.
            return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * pathAlpha * alpha / 255f));
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because paths can be partly transparent and may leave pixels
            // uncovered.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
