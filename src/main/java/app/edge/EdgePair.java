/*
 * Holds two cropper Edge references together as one mutable pair.
 */
package app.edge;

import com.edmodo.cropper.cropwindow.edge.Edge;

public class EdgePair {
    public Edge first;
    public Edge second;

    public EdgePair(Edge first, Edge second) {
        this.first = first;
        this.second = second;
    }
}
