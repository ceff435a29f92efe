/*
 * Strokes lottie shape paths with animated opacity, width, dashes, color filter, blur and drop
 * shadow. The constructor turns the animatable values into keyframe animations, registers them on
 * the layer and listens to them, so each value change invalidates the drawable. setContents must
 * run before getBounds or draw, because it builds the groups of PathContent, each tied to the trim
 * path that governs it. draw copies the current animation values into the shared strokePaint and
 * strokes every group, trimming across a group's paths when a trim path applies. path, pathCopy,
 * rect and pathMeasure are scratch objects shared by these methods.
 */
package render.stroke;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import animation.AnimationListener;
import animation.BaseKeyframeAnimation;
import animation.DashPatternAnimation;
import animation.FloatKeyframeAnimation;
import animation.IntegerKeyframeAnimation;
import animation.ValueCallbackKeyframeAnimation;
import keypath.KeyPath;
import model.AnimatableFloatValue;
import model.AnimatableIntegerValue;
import layers.BaseLayer;
import utils.MiscUtils;
import utils.PathUtils;
import app.apps.AccelerateCallback;
import trace.Tracer;
import ui.paint.ClampedPaint;
import lottie.LottieDrawable;
import lottie.LottieProperty;

/**
 * 基本的描边效果
 */
public abstract class StrokeContent
        implements AnimationListener, ClickListener, DgmcLog {

    /**
     * PathMeasure用于计算path的长度
     */
    public final PathMeasure pathMeasure = new PathMeasure();
    /**
     * Scratch path that getBounds and draw rebuild from the group paths on every call.
     */
    public final Path path = new Path();
    /**
     * Holds a transformed copy of one PathContent path for trimming, so the content's own path is
     * not altered.
     */
    public final Path pathCopy = new Path();
    public final RectF rect = new RectF();
    /**
     * Filled only by setContents and only ever appended to; a group's trimPath is null when no
     * type-2 trim path applies.
     */
    public final ArrayList<PathGroup> groups = new ArrayList<>();
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, and mode 0 clamps alpha to 0..255.
     */
    public final ClampedPaint strokePaint = new ClampedPaint(1, 0);

    public final IntegerKeyframeAnimation opacityAnimation;
    public final FloatKeyframeAnimation widthAnimation;
    public final ArrayList<BaseKeyframeAnimation> dashArrayAnimations;
    public final FloatKeyframeAnimation dashOffsetAnimation;
    public final LottieDrawable lottieDrawable;
    public final BaseLayer layer;

    /**
     * Sized once to the dash pattern count and rewritten on each draw before being handed to a
     * DashPathEffect.
     */
    public final float[] dashArrayValues;
    /**
     * Last blur value seen by draw, so an unchanged nonzero radius skips rebuilding the mask
     * filter.
     */
    public float lastBlurRadius = 0.0f;

    /**
     * Set only through addValueCallback. blurAnimation comes from the layer's blur effect or from
     * a callback; dashPatternAnimation comes only from a drop shadow effect.
     */
    public ValueCallbackKeyframeAnimation colorFilterAnimation;
    public BaseKeyframeAnimation blurAnimation;
    public DashPatternAnimation dashPatternAnimation;

    public StrokeContent(
            final LottieDrawable lottieDrawable, final BaseLayer layer, Paint.Cap cap, Paint.Join join,
            final float strokeMiter, final AnimatableIntegerValue opacity,
            final AnimatableFloatValue width, final List<AnimatableFloatValue> dashPattern,
            final AnimatableFloatValue offset) {

        // dashPattern, opacity and width must be non-null; only offset may be null, which means no
        // dash offset.
        this.dashArrayValues = new float[dashPattern.size()];
        this.lottieDrawable = lottieDrawable;
        this.layer = layer;
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeCap(cap);
        this.strokePaint.setStrokeJoin(join);
        this.strokePaint.setStrokeMiter(strokeMiter);
        this.opacityAnimation = (IntegerKeyframeAnimation) opacity.createAnimation();
        this.widthAnimation = (FloatKeyframeAnimation) width.createAnimation();
        if (offset == null) {
            this.dashOffsetAnimation = null;
        } else {
            this.dashOffsetAnimation = (FloatKeyframeAnimation) offset.createAnimation();
        }
        this.dashArrayAnimations = new ArrayList<>(dashPattern.size());
        for (int i = 0; i < dashPattern.size(); i++) {
            this.dashArrayAnimations.add(dashPattern.get(i).createAnimation());
        }
        // Registering with the layer lets the layer advance these animations, and listening routes
        // every change to onValueChanged.
        layer.addAnimation(this.opacityAnimation);
        layer.addAnimation(this.widthAnimation);
        for (int j = 0; j < this.dashArrayAnimations.size(); j++) {
            layer.addAnimation(this.dashArrayAnimations.get(j));
        }
        if (this.dashOffsetAnimation != null) {
            layer.addAnimation(this.dashOffsetAnimation);
        }
        this.opacityAnimation.addUpdateListener(this);
        this.widthAnimation.addUpdateListener(this);
        for (int k = 0; k < dashPattern.size(); k++) {
            this.dashArrayAnimations.get(k).addUpdateListener(this);
        }
        if (this.dashOffsetAnimation != null) {
            this.dashOffsetAnimation.addUpdateListener(this);
        }
        // Blur and drop shadow handling exist only when the layer has those effects at
        // construction time.
        if (layer.getBlurEffect() != null) {
            this.blurAnimation = ((AnimatableFloatValue) layer.getBlurEffect().blurriness).createAnimation();
            this.blurAnimation.addUpdateListener(this);
            layer.addAnimation(this.blurAnimation);
        }
        if (layer.getDropShadowEffect() != null) {
            this.dashPatternAnimation = new DashPatternAnimation(this, layer, layer.getDropShadowEffect());
        }
    }

    @Override
    public final void resolveKeyPath(KeyPath keyPath, int i, ArrayList list, KeyPath keyPath2) {
        MiscUtils.resolveKeyPath(keyPath, i, list, keyPath2, this);
    }

    /**
     * Any change in a listened-to animation triggers a redraw of the whole drawable.
     */
    @Override
    public final void onValueChanged() {
        this.lottieDrawable.invalidateSelf();
    }

    @Override
    public final void setContents(List<ContentGroup> contentsBefore, List<ContentGroup> contentsAfter) {
        PathGroup currentPathGroup = null;
        TrimPath trimPathBefore = null;
        // Scanning backwards while overwriting leaves the lowest-index type-2 trim path: for
        // before = [T1, X, T2], with both trims of type 2, the result is T1. Trim paths of other
        // types are ignored.
        for (int j = contentsBefore.size() - 1; j >= 0; j--) {
            ContentGroup content = contentsBefore.get(j);
            if (content instanceof TrimPath) {
                TrimPath trimPath = (TrimPath) content;
                if (trimPath.type == 2) {
                    trimPathBefore = trimPath;
                }
            }
        }
        if (trimPathBefore != null) {
            trimPathBefore.addListener(this);
        }
        // Walking the later contents backwards, each type-2 trim path closes the open group and
        // opens its own. Each PathContent joins the open group, opening one under trimPathBefore
        // if none is open. For example, after = [P1, T, P2] gives groups [(trimPathBefore: P2),
        // (T: P1)]. A second call adds more groups instead of replacing them.
        for (int i = contentsAfter.size() - 1; i >= 0; i--) {
            ContentGroup content2 = contentsAfter.get(i);
            if (content2 instanceof TrimPath && ((TrimPath) content2).type == 2) {
                if (currentPathGroup != null) {
                    this.groups.add(currentPathGroup);
                }
                currentPathGroup = new PathGroup((TrimPath) content2);
                ((TrimPath) content2).addListener(this);
            } else if (content2 instanceof PathContent) {
                if (currentPathGroup == null) {
                    currentPathGroup = new PathGroup(trimPathBefore);
                }
                currentPathGroup.paths.add((PathContent) content2);
            }
        }
        if (currentPathGroup != null) {
            this.groups.add(currentPathGroup);
        }
    }

    @Override
    public void addValueCallback(AccelerateCallback callback, Object callbackCode) {
        DashPatternAnimation dashPatternAnimation;
        PointF anchorPoint = LottieProperty.a;
        // Keys are matched by reference. Integer.valueOf(4) and Integer.valueOf(5) come from the
        // Integer cache, so an autoboxed 4 or 5 matches them. Keys that match no branch are
        // ignored.
        if (callbackCode == Integer.valueOf(4)) {
            this.opacityAnimation.setValueCallback(callback);
        } else if (callbackCode == LottieProperty.STROKE_WIDTH) {
            this.widthAnimation.setValueCallback(callback);
        } else if (callbackCode == LottieProperty.COLOR_FILTER) {
            // The previous color filter animation is detached from the layer first; a null
            // callback only removes it.
            if (this.colorFilterAnimation != null) {
                this.layer.removeAnimation(this.colorFilterAnimation);
            }
            if (callback == null) {
                this.colorFilterAnimation = null;
                return;
            }
            this.colorFilterAnimation = new ValueCallbackKeyframeAnimation(callback, null);
            this.colorFilterAnimation.addUpdateListener(this);
            this.layer.addAnimation(this.colorFilterAnimation);
        } else if (callbackCode == LottieProperty.BLUR_RADIUS) {
            // An existing blur animation just gets the new callback; otherwise a callback-driven
            // one is created and registered.
            if (this.blurAnimation != null) {
                this.blurAnimation.setValueCallback(callback);
                return;
            }
            this.blurAnimation = new ValueCallbackKeyframeAnimation(callback, null);
            this.blurAnimation.addUpdateListener(this);
            this.layer.addAnimation(this.blurAnimation);
        } else if (callbackCode == Integer.valueOf(5) && (dashPatternAnimation = this.dashPatternAnimation) != null) {
            dashPatternAnimation.colorAnimation.setValueCallback(callback);
        } else if (callbackCode == LottieProperty.DROP_SHADOW_OPACITY && (dashPatternAnimation = this.dashPatternAnimation) != null) {
            dashPatternAnimation.setOpacityCallback(callback);
        } else if (callbackCode == LottieProperty.DROP_SHADOW_DIRECTION && (dashPatternAnimation = this.dashPatternAnimation) != null) {
            dashPatternAnimation.directionAnimation.setValueCallback(callback);
        } else if (callbackCode == LottieProperty.DROP_SHADOW_DISTANCE && (dashPatternAnimation = this.dashPatternAnimation) != null) {
            dashPatternAnimation.distanceAnimation.setValueCallback(callback);
        } else {
            if (callbackCode != LottieProperty.DROP_SHADOW_RADIUS || (dashPatternAnimation = this.dashPatternAnimation) == null) {
                return;
            }
            dashPatternAnimation.radiusAnimation.setValueCallback(callback);
        }
    }

    /**
     * Unions every group's paths under the matrix, computes their bounds and pads them on each
     * side by half the unscaled stroke width plus 1. For example, bounds 0,0,10,10 with width 4
     * become -3,-3,13,13.
     */
    @Override
    public final void getBounds(RectF rectF, Matrix matrix, boolean z) {
        this.path.reset();
        for (int i = 0; i < this.groups.size(); i++) {
            PathGroup pathContent = this.groups.get(i);
            for (int j = 0; j < pathContent.paths.size(); j++) {
                this.path.addPath(((PathContent) pathContent.paths.get(j)).getPath(), matrix);
            }
        }
        this.path.computeBounds(this.rect, false);
        float l = this.widthAnimation.getFloatValue();
        this.rect.set(this.rect.left - (l / 2.0f), this.rect.top - (l / 2.0f), this.rect.right + (l / 2.0f), this.rect.bottom + (l / 2.0f));
        rectF.set(this.rect);
        rectF.set(rectF.left - 1.0f, rectF.top - 1.0f, rectF.right + 1.0f, rectF.bottom + 1.0f);
        Tracer.endSection();
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int alpha) {
        // Maps the origin and a fixed second point through the parent matrix, using a per-thread
        // buffer. A match in x alone or in y alone is enough to skip drawing.
        float[] fArr = (float[]) PathUtils.threadLocalPoints.get();
        fArr[0] = 0.0f;
        fArr[1] = 0.0f;
        fArr[2] = 37394.73f;
        fArr[3] = 39575.234f;
        parentMatrix.mapPoints(fArr);
        // 变换后的两点重合时，不绘制
        if (fArr[0] == fArr[2] || fArr[1] == fArr[3]) {
            Tracer.endSection();
            return;
        }
        // Layer alpha (0..255) is scaled by the animated opacity percentage: alpha 255 with
        // opacity 50 gives 127.5, truncated to 127, then clamped to 0..255.
        int intValue = (int) (((alpha / 255.0f) * this.opacityAnimation.getIntValue(this.opacityAnimation.getCurrentKeyframe(),
                this.opacityAnimation.getInterpolatedCurrentKeyframeProgress())) / 100.0f * 255.0f);
        PointF point = MiscUtils.a;
        ClampedPaint paint3 = this.strokePaint;
        int clampedAlpha = Math.max(0, Math.min(255, intValue));
        paint3.setAlpha(clampedAlpha);
        // Stroke width follows the matrix scale; a zero or negative result returns before any path
        // is drawn.
        paint3.setStrokeWidth(this.widthAnimation.getFloatValue() * PathUtils.getScale(parentMatrix));
        float strokeWidth = this.strokePaint.getStrokeWidth();
        if (strokeWidth <= 0.0f) {
            Tracer.endSection();
            return;
        }
        if (!this.dashArrayAnimations.isEmpty()) {
            float d3 = PathUtils.getScale(parentMatrix);
            for (int i = 0; i < this.dashArrayAnimations.size(); i++) {
                float floatValue2 = (Float) this.dashArrayAnimations.get(i).getValue();
                this.dashArrayValues[i] = floatValue2;
                // Before scaling, dashes (even indices) are raised to at least 1 and gaps (odd
                // indices) to at least 0.1, so [0.5, 0.05] at scale 2 becomes [2, 0.2].
                if (i % 2 == 0) {
                    if (floatValue2 < 1.0f) {
                        this.dashArrayValues[i] = 1.0f;
                    }
                } else if (floatValue2 < 0.1f) {
                    this.dashArrayValues[i] = 0.1f;
                }
                float[] fArr2 = this.dashArrayValues;
                fArr2[i] = fArr2[i] * d3;
            }
            // The dash offset is scaled the same way and is 0 when there is no offset animation.
            this.strokePaint.setPathEffect(new DashPathEffect(this.dashArrayValues, this.dashOffsetAnimation == null ? 0.0f : ((Float) this.dashOffsetAnimation.getValue()).floatValue() * d3));
            Tracer.endSection();
        } else {
            Tracer.endSection();
        }
        if (this.colorFilterAnimation != null) {
            this.strokePaint.setColorFilter((ColorFilter) this.colorFilterAnimation.getValue());
        }
        if (this.blurAnimation != null) {
            float floatValue3 = (Float) this.blurAnimation.getValue();
            // A zero radius removes the mask filter; a nonzero radius equal to lastBlurRadius
            // leaves the paint's current filter in place.
            if (floatValue3 == 0.0f) {
                this.strokePaint.setMaskFilter(null);
            } else if (floatValue3 != this.lastBlurRadius) {
                // 半径未变时复用图层缓存的模糊滤镜
                BlurMaskFilter blurMaskFilter;
                if (this.layer.blurMaskFilterRadius == floatValue3) {
                    blurMaskFilter = this.layer.blurMaskFilter;
                } else {
                    // The filter radius is half the animated value, so 10 gives 5. The filter is
                    // cached on the layer together with the value that produced it.
                    blurMaskFilter = new BlurMaskFilter(floatValue3 / 2.0f, BlurMaskFilter.Blur.NORMAL);
                    this.layer.blurMaskFilter = blurMaskFilter;
                    this.layer.blurMaskFilterRadius = floatValue3;
                }
                this.strokePaint.setMaskFilter(blurMaskFilter);
            }
            this.lastBlurRadius = floatValue3;
        }
        // Drop shadow settings are applied to the paint after the other effects.
        if (this.dashPatternAnimation != null) {
            this.dashPatternAnimation.applyTo(this.strokePaint);
        }
        for (int i2 = 0; i2 < this.groups.size(); i2++) {
            PathGroup pathGroup = this.groups.get(i2);
            Path path = this.path;
            // Paths are combined in reverse list order, the same order the trim walk below uses.
            if (pathGroup.trimPath != null) {
                path.reset();
                for (int i3 = pathGroup.paths.size() - 1; i3 >= 0; i3--) {
                    path.addPath(((PathContent) pathGroup.paths.get(i3)).getPath(), parentMatrix);
                }
                // Start and end arrive as percentages and offset as degrees, so all three become
                // fractions.
                float floatValue4 = (Float) pathGroup.trimPath.startAnimation.getValue() / 100.0f;
                float floatValue5 = (Float) pathGroup.trimPath.endAnimation.getValue() / 100.0f;
                float floatValue6 = (Float) pathGroup.trimPath.offsetAnimation.getValue() / 360.0f;
                // A trim covering almost the whole path (start under 1%, end over 99%) draws the
                // combined path untrimmed.
                if (floatValue4 < 0.01f && floatValue5 > 0.99f) {
                    canvas.drawPath(path, this.strokePaint);
                    Tracer.endSection();
                } else {
                    // The total length sums every contour of the combined path, not just the
                    // first.
                    this.pathMeasure.setPath(path, false);
                    float length = this.pathMeasure.getLength();
                    while (this.pathMeasure.nextContour()) {
                        length += this.pathMeasure.getLength();
                    }
                    // Offset, start and end become distances along the total length, and end is
                    // capped so the window spans at most length minus 1. For example, length 100,
                    // start 0.2, end 0.5 and offset 0 give f3 = 20 and min = min(50, 119) = 50.
                    float f2 = length * floatValue6;
                    float f3 = (floatValue4 * length) + f2;
                    float min = Math.min((floatValue5 * length) + f2, (f3 + length) - 1.0f);
                    float f4 = 0.0f;
                    // f4 is the length of the paths already walked, so each path covers f4 to f4 +
                    // length2 of the combined length.
                    for (int i4 = pathGroup.paths.size() - 1; i4 >= 0; i4--) {
                        this.pathCopy.set(((PathContent) pathGroup.paths.get(i4)).getPath());
                        this.pathCopy.transform(parentMatrix);
                        this.pathMeasure.setPath(this.pathCopy, false);
                        float length2 = this.pathMeasure.getLength();
                        // This branch handles an end that runs past the total length, trimming the
                        // part of this path that falls within the wrapped remainder.
                        if (min > length && min - length < length2 + f4 && f4 < min - length) {
                            PathUtils.applyTrimPathIfNeeded(this.pathCopy, f3 > length ? (f3 - length) / length2 : 0.0f, Math.min((min - length) / length2, 1.0f), 0.0f);
                            canvas.drawPath(this.pathCopy, this.strokePaint);
                        } else {
                            // Paths wholly before the start or after the end are skipped, paths
                            // wholly inside are drawn as they are, and the rest are trimmed to
                            // local fractions. In the example above with two paths of length 50,
                            // the first is trimmed from 0.4 to 1.0.
                            if (!(f4 + length2 < f3) && !(f4 > min)) {
                                if (length2 + f4 <= min && f3 < f4) {
                                    canvas.drawPath(this.pathCopy, this.strokePaint);
                                } else {
                                    PathUtils.applyTrimPathIfNeeded(this.pathCopy, f3 < f4 ? 0.0f : (f3 - f4) / length2, min > f4 + length2 ? 1.0f : (min - f4) / length2, 0.0f);
                                    canvas.drawPath(this.pathCopy, this.strokePaint);
                                }
                            }
                        }
                        f4 += length2;
                    }
                    Tracer.endSection();
                }
            } else {
                // Without a trim path, the group's paths are combined and stroked in a single
                // call.
                path.reset();
                for (int i5 = pathGroup.paths.size() - 1; i5 >= 0; i5--) {
                    path.addPath(((PathContent) pathGroup.paths.get(i5)).getPath(), parentMatrix);
                }
                Tracer.endSection();
                canvas.drawPath(path, this.strokePaint);
                Tracer.endSection();
            }
        }
        Tracer.endSection();
    }
}
