/*
 * Plain holder for a circle's center, radius and a step count, all set by its package-private
 * constructor.
 */
package com.ixnonex.neonproximity;

public class SimpleCircle
{
    public double centerX;
    public double centerY;
    public double radius;
    public int steps;

    SimpleCircle(double xNew, double yNew, double rNew, int stepsNew)
    {
        centerX = xNew;
        centerY = yNew;
        radius = rNew;
        steps = stepsNew;
    }
}
