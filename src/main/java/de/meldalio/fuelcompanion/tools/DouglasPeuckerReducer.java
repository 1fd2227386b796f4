/*
 * Simplifies a point list with the Douglas-Peucker algorithm. reduceWithTolerance first marks both
 * end points as kept. The recursive step then keeps the interior point farthest from the current
 * chord whenever that distance exceeds epsilon, and repeats on both halves. The kept points are
 * copied out in their original order. Distances are planar and measured in E6 coordinate units, so
 * epsilon must be given in those units.
 */
package de.meldalio.fuelcompanion.tools;

import java.util.ArrayList;

// Douglas-Peucker simplification of point lists
public class DouglasPeuckerReducer {
    // distance of point from the line through startPoint and endPoint
    public static double orthogonalDistance(GeoPoint point, GeoPoint startPoint, GeoPoint endPoint)
    {
        // Doubles the triangle's half area from the shoelace formula and divides by the base
        // length to get its height. The "* 1." makes each product a double, so large E6 values do
        // not overflow int. Example: start (0,0), end (0,10), point (3,4) gives an area term of
        // 15, a base of 10, and 15 / 10 * 2 = 3.
        return Math.abs(0.5 * ((startPoint.getLatitudeE6() * 1. * endPoint.getLongitudeE6() +
                endPoint.getLatitudeE6() * 1. * point.getLongitudeE6() + point.getLatitudeE6() * 1. *
                startPoint.getLongitudeE6()) - (endPoint.getLatitudeE6() * 1. *
                startPoint.getLongitudeE6() + point.getLatitudeE6() * 1. * endPoint.getLongitudeE6() +
                startPoint.getLatitudeE6() * 1. * point.getLongitudeE6()))) /
                Math.hypot(startPoint.getLatitudeE6() - endPoint.getLatitudeE6(),
                        startPoint.getLongitudeE6() - endPoint.getLongitudeE6()) * 2;
    }


    public static ArrayList<GeoPoint> reduceWithTolerance(ArrayList<GeoPoint> points, double epsilon) {
        int pointsSize = points.size();
        // In these cases the same list instance is returned, not a copy.
        if (epsilon <= 0 || pointsSize < 3) {
            // edge cases: nothing to do
            return points;
        }
        boolean pointIndexsToKeep[] = new boolean[pointsSize];

        for (int i = 1; i < pointsSize - 1; i++) {
            // inner points are dropped unless the reduction keeps them
            pointIndexsToKeep[i] = false;
        }
        // The two end points are always kept, so the result has at least two points whenever
        // reduction runs.
        pointIndexsToKeep[pointsSize - 1] = true;
        pointIndexsToKeep[0] = true;

        douglasPeuckerReduction(points, pointIndexsToKeep, epsilon, 0, pointsSize - 1);

        ArrayList<GeoPoint> returnPoints = new ArrayList<GeoPoint>(pointsSize);
        for (int i = 0; i < pointsSize; i++) {
            // recreate the affected point list
            if (pointIndexsToKeep[i]) {
                returnPoints.add(points.get(i));
            }
        }
        return returnPoints;
    }

    private static void douglasPeuckerReduction(ArrayList<GeoPoint> points, boolean pointIndexsToKeep[], double epsilon, int firstPointIndex, int lastPointIndex) {
        // A segment with no interior points has nothing left to test.
        if (lastPointIndex <= firstPointIndex + 1) {
            // occurs when finished reducing along a path
            return;
        }

        int maxDistanceIndex = 0;
        double maxDistance = 0;

        int i;
        GeoPoint firstPoint = points.get(firstPointIndex);
        GeoPoint lastPoint = points.get(lastPointIndex);
        // Only the points strictly between the two ends are measured against the chord from first
        // to last.
        for (i = firstPointIndex + 1; i < lastPointIndex; i++ ) {

            double distance = orthogonalDistance(points.get(i), firstPoint, lastPoint);
            if (distance > maxDistance) {
                maxDistance = distance;
                maxDistanceIndex = i;
            }
        }
        // If no point exceeds epsilon, every interior point of this segment stays dropped.
        // Otherwise the farthest one becomes a shared end point of both sub-segments.
        if (maxDistance > epsilon) {
            pointIndexsToKeep[maxDistanceIndex] = true;

            douglasPeuckerReduction(points, pointIndexsToKeep, epsilon, firstPointIndex, maxDistanceIndex);
            douglasPeuckerReduction(points, pointIndexsToKeep, epsilon, maxDistanceIndex, lastPointIndex);
        }
    }
}
