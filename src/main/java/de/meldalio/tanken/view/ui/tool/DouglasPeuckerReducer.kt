package de.meldalio.tanken.view.ui.tool

import com.google.android.gms.maps.model.LatLng

/**
 * Performs the Douglas-Peucker algorithm to reduce the amount of data points in a route.
 */
class DouglasPeuckerReducer {
    companion object {
        /**
         * Remove items, if their orthogonal distance is not greater than the tolerance value.
         * The tolerance value is related to the latitude and longitude values. For more
         * flexibility, the coordinates in the distance calculation are stretched by 1000000.
         */
        fun reduceWithTolerance(shape: List<LatLng>?, tolerance: Double): List<LatLng>? {
            // Null in gives null out. With no positive tolerance or fewer than 3 points, the same
            // list instance comes back unchanged.
            if (shape == null) {
                return null
            } else if (tolerance <= 0 || shape.size < 3) {
                return shape
            }

            val size = shape.size
            // Mark every item, which have to be deleted with 'false':
            val markers = BooleanArray(size)
            for (i in 1 until size - 1) {
                markers[i] = false
            }
            // Both endpoints are always kept.
            markers[size - 1] = true
            markers[0] = true
            douglasPeuckerReduction(shape, markers, tolerance, 0, size - 1)

            // The kept points stay in their original order.
            var newList= ArrayList<LatLng>(size)
            for (k in 0 until size) {
                if (markers[k]) {
                    newList.add(shape[k])
                }
            }
            return newList
        }

        private fun douglasPeuckerReduction(points: List<LatLng>,
                                            markers: BooleanArray, EPSILON: Double,
                                            firstIndex: Int, lastIndex: Int) {
            // A segment with no points between its ends is finished.
            if (lastIndex <= firstIndex + 1) {
                return
            }

            var maxDistance = 0.0
            var index = firstIndex

            // Find the farthest interior point. On equal distances the first one wins.
            for (i in firstIndex + 1 until lastIndex) {
                val distance = orthogonalDistance(points[i], points[firstIndex], points[lastIndex])

                if (distance > maxDistance) {
                    index = i
                    maxDistance = distance
                }
            }

            // Only a distance strictly above the tolerance keeps a point. Both halves share that
            // point as an endpoint.
            if (maxDistance > EPSILON) {
                markers[index] = true
                douglasPeuckerReduction(points, markers, EPSILON, firstIndex, index)
                douglasPeuckerReduction(points, markers, EPSILON, index, lastIndex)
            }
        }

        /**
         * Calculates the distance of a point from the line between two other points
         */
        private fun orthogonalDistance(point: LatLng, lineBegin: LatLng, lineEnd: LatLng): Double {
            // Twice the triangle area (shoelace) divided by the base length, in degrees times 1e6
            // treated as plane coordinates. Example: ends (0,0) and (0,0.00001), point
            // (0.000003,0.000005) give 30 / 10 = 3. If both ends are equal, numerator and divisor
            // are 0, the result is NaN and no point between them is kept.
            return 2 * Math.abs((lineBegin.latitude  * 1000000.0 * lineEnd.longitude * 1000000.0
                        + lineEnd.latitude  * 1000000.0 * point.longitude * 1000000.0
                        + point.latitude    * 1000000.0 * lineBegin.longitude * 1000000.0
                        - lineEnd.latitude  * 1000000.0 * lineBegin.longitude * 1000000.0
                        - point.latitude    * 1000000.0 * lineEnd.longitude * 1000000.0
                        - lineBegin.latitude * 1000000.0 * point.longitude * 1000000.0) / 2) /
                        Math.hypot((lineBegin.latitude * 1000000.0 - lineEnd.latitude* 1000000.0),
                                   (lineBegin.longitude * 1000000.0 - lineEnd.longitude * 1000000.0))
        }
    }
}
