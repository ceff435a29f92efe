/*
 * Paint subclass whose immutable mode switches two overrides. The no-arg and PorterDuff
 * constructors pick mode 0, while the flags constructor accepts any mode.
 */
package ui.paint;

import utils.MiscUtils;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

/**
 * 针对于Paint对象进行的重写类
 */
public final class ClampedPaint extends Paint {

    // 为0时setAlpha会把透明度限制在0~255之间，并忽略setTextLocales
    public final int mode;

    public ClampedPaint() {
        mode = 0;
    }

    public ClampedPaint(int flags, int mode) {
        super(flags);
        this.mode = mode;
    }

    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, and the given blend mode is installed as a
     * PorterDuffXfermode.
     */
    public ClampedPaint(PorterDuff.Mode mode) {
        super(1);
        this.mode = 0;
        setXfermode(new PorterDuffXfermode(mode));
    }

    private void handleLocales(LocaleList localeList) {
    }

    @Override
    public void setTextLocales(LocaleList localeList) {
        switch (mode) {
            case 0:
                break;
            default:
                super.setTextLocales(localeList);
                break;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        switch (mode) {
            case 0:
                PointF point = MiscUtils.a;
                // In mode 0, setAlpha(300) stores 255 and setAlpha(-5) stores 0; other modes pass
                // the value through unchanged.
                super.setAlpha(Math.max(0, Math.min(255, alpha)));
                break;
            default:
                super.setAlpha(alpha);
                break;
        }
    }
}
