// Stand-in for Huawei ML Kit's body segmentation analyzer (no ML model here). It works on a
// background thread and answers with a foreground made from the input: the picture's pixels
// inside a centred upright ellipse (where a portrait's subject stands), transparent outside.
// With exact mode the edge is hard, otherwise it is feathered.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.BlurMaskFilter;
import android.graphics.RectF;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

public class MLImageSegmentationAnalyzer {
    private final MLImageSegmentationSetting setting;

    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
        this.setting = setting;
    }

    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        Task<MLImageSegmentation> task = new Task<>();
        new Thread(() -> {
            try {
                task.setResult(new MLImageSegmentation(cutOut(frame.readBitmap())), null);
            } catch (Exception e) {
                task.setResult(null, e);
            }
        }).start();
        return task;
    }

    private Bitmap cutOut(Bitmap source) {
        if (source == null) {
            throw new IllegalArgumentException("MLFrame has no bitmap");
        }
        int w = source.getWidth(), h = source.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (!setting.isExact()) {
            paint.setMaskFilter(new BlurMaskFilter(Math.max(1, Math.min(w, h) / 40f), BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawOval(new RectF(w * 0.2f, h * 0.08f, w * 0.8f, h * 0.98f), paint);
        paint.setMaskFilter(null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }
}
