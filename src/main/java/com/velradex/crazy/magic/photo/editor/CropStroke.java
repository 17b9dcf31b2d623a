package com.velradex.crazy.magic.photo.editor;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/** One finger stroke of the hand crop: a Path that records its line points and where it ends. */
public class CropStroke extends Path {
    private final List<Point> points = new ArrayList<>();
    private float x, y;

    /** The point the stroke starts from; it is also its end until the stroke goes on. */
    public void addAnchor(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        points.add(new Point((int) x, (int) y));
        this.x = x;
        this.y = y;
    }

    /** Ends the stroke where the finger was lifted. */
    public void finish(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public List<Point> getPoints() {
        return points;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
