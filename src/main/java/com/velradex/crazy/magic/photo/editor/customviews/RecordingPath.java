/*
 * A Path that also keeps the endpoint of each moveTo and lineTo, cut to whole pixels, in a private
 * list; close adds no point, and nothing in this class reads the list back.
 */
package com.velradex.crazy.magic.photo.editor.customviews;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

public class RecordingPath extends Path {
    private ArrayList<Point> points;

    RecordingPath() {
        this.points = new ArrayList<>();
    }

    @Override // android.graphics.Path
    public void close() {
        super.close();
    }

    @Override // android.graphics.Path
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        this.points.add(new Point((int) x, (int) y));
    }

    @Override // android.graphics.Path
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        this.points.add(new Point((int) x, (int) y));
    }
}
