/*
 * Moves a PointF along a cubic Bézier curve during an animation. The animator supplies the start
 * and end points, and the two control points are fixed when the evaluator is built.
 */
package com.selnero.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BasEvaluator implements TypeEvaluator<PointF> {
   
    private PointF p1,p2;

    public BasEvaluator(PointF p1, PointF p2){
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        // Each call returns a fresh point. At t=0.5 the four points are weighted 1/8, 3/8, 3/8 and
        // 1/8.
        PointF pointF = new PointF();
        pointF.x = startValue.x * (1 - t) * (1 - t) * (1 - t)
                + 3 * p1.x * t * (1 - t) * (1 - t)
                + 3 * p2.x * t * t * (1 - t) + endValue.x * t * t * t;
        pointF.y = startValue.y * (1 - t) * (1 - t) * (1 - t)
                + 3 * p1.y * t * (1 - t) * (1 - t)
                + 3 * p2.y * t * t * (1 - t) + endValue.y * t * t * t;
        return pointF;
    }
}
