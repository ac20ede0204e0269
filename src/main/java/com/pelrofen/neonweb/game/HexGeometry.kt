/*
 * Decides geometric conflicts between straight segments given in the center units from
 * HexGrid.centerUnits. Both public checks rely on properIntersection, which solves the two
 * segments' parametric equations with 2D cross products and returns how far along each segment
 * they meet. segmentsConflict adds a separate rule for segments that share an endpoint, while
 * fallingCrossesWeb counts only crossings away from the segment ends.
 */
package com.pelrofen.neonweb.game

import kotlin.math.abs

object HexGeometry {
    private const val EPSILON = 1e-7

    /**
     * Without a shared endpoint, merely touching counts as a conflict, but parallel or collinear
     * pairs never do, because properIntersection returns null for them.
     */
    fun segmentsConflict(firstA: HexPoint, firstB: HexPoint, secondA: HexPoint, secondB: HexPoint): Boolean {
        val sharesEndpoint = samePoint(firstA, secondA) ||
            samePoint(firstA, secondB) ||
            samePoint(firstB, secondA) ||
            samePoint(firstB, secondB)
        if (!sharesEndpoint) return properIntersection(firstA, firstB, secondA, secondB) != null

        // Segments sharing an endpoint conflict only if they overlap along the same direction.
        val common = if (samePoint(firstA, secondA) || samePoint(firstA, secondB)) firstA else firstB
        val firstOther = if (samePoint(firstA, common)) firstB else firstA
        val secondOther = if (samePoint(secondA, common)) secondB else secondA
        val firstVector = HexPoint(firstOther.x - common.x, firstOther.y - common.y)
        val secondVector = HexPoint(secondOther.x - common.x, secondOther.y - common.y)
        val collinear = abs(cross(firstVector, secondVector)) < EPSILON
        val overlaps = dot(firstVector, secondVector) > 0.0
        return collinear && overlaps
    }

    fun fallingCrossesWeb(start: HexPoint, end: HexPoint, web: List<WebThread>, grid: HexGrid): Boolean {
        if (web.isEmpty()) return false
        return web.any { webThread ->
            val intersection = properIntersection(
                start,
                end,
                grid.centerUnits(webThread.a),
                grid.centerUnits(webThread.b),
            ) ?: return@any false
            // For example, a hit at fallT 0.05 is skipped even when webT is 0.5.
            val (fallT, webT) = intersection
            // Ignore hits too close to the ends of either segment.
            fallT in 0.12..0.94 && webT in 0.08..0.92
        }
    }

    private fun properIntersection(
        firstA: HexPoint,
        firstB: HexPoint,
        secondA: HexPoint,
        secondB: HexPoint,
    ): Pair<Double, Double>? {
        val firstVector = subtract(firstB, firstA)
        val secondVector = subtract(secondB, secondA)
        val denominator = cross(firstVector, secondVector)
        if (abs(denominator) < EPSILON) return null

        val startVector = subtract(secondA, firstA)
        // Example: (0,0)-(2,0) against (1,-1)-(1,1) gives a denominator of 4 and both cross
        // products equal to 2, so each parameter is 0.5, the midpoints.
        val firstT = cross(startVector, secondVector) / denominator
        val secondT = cross(startVector, firstVector) / denominator
        // The EPSILON slack keeps endpoint touches that rounding pushes just outside 0..1.
        if (
            firstT < -EPSILON ||
            firstT > 1.0 + EPSILON ||
            secondT < -EPSILON ||
            secondT > 1.0 + EPSILON
        ) {
            return null
        }
        return firstT to secondT
    }

    private fun subtract(first: HexPoint, second: HexPoint): HexPoint {
        return HexPoint(first.x - second.x, first.y - second.y)
    }

    private fun cross(first: HexPoint, second: HexPoint): Double {
        return first.x * second.y - first.y * second.x
    }

    private fun dot(first: HexPoint, second: HexPoint): Double {
        return first.x * second.x + first.y * second.y
    }

    private fun samePoint(first: HexPoint, second: HexPoint): Boolean {
        return abs(first.x - second.x) < EPSILON && abs(first.y - second.y) < EPSILON
    }
}
