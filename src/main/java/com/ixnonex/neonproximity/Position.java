/*
 * Mutable pair of x and y coordinates, set at construction.
 */
package com.ixnonex.neonproximity;

public class Position
{
    public float xPosition;
    public float yPosition;

    Position(float xNew, float yNew)
    {
        xPosition = xNew;
        yPosition = yNew;
    }
}
