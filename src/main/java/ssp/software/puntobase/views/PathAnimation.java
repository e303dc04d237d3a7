package ssp.software.puntobase.views;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view along a path: at each moment the view is translated to the point reached so far.
 */
public class PathAnimation extends Animation
{
    private PathMeasure mPathMeasure;
    private float[] mPosition = new float[2];

    public PathAnimation(Path path)
    {
        mPathMeasure = new PathMeasure(path, false);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        mPathMeasure.getPosTan(mPathMeasure.getLength() * interpolatedTime, mPosition, null);
        t.getMatrix().setTranslate(mPosition[0], mPosition[1]);
    }
}
