/*
 * Moves one crop edge while holding the crop rectangle at a fixed aspect ratio. After the edge
 * follows the touch, top and bottom are resized evenly around their middle to the height derived
 * from the new width. Either one that ends up beyond the bounds margin is snapped back, and the
 * opposite edge is offset by the negative of the value snapToRect returns.
 */
package app.frames;

import android.graphics.Rect;

import o3.Interpolation;

class EdgeSnapHandle extends EdgeHandle {
  private Edge edge;

  EdgeSnapHandle(Edge edge) {
    super(null, edge);
    this.edge = edge;
  }

  @Override
  void layoutEdges(float x, float y, float hostAspect, Rect bounds, float scale) {
    edge.adjustCoordinate(x, y, bounds, scale, hostAspect);
    float left = Edge.LEFT.getCoordinate();
    float top = Edge.TOP.getCoordinate();
    float right = Edge.RIGHT.getCoordinate();
    float bottom = Edge.BOTTOM.getCoordinate();
    float cropperHeight = bottom - top;
    float newHeight = Interpolation.calculateHeight(left, right, hostAspect);
    // Grow or shrink top and bottom equally to match the aspect ratio
    float newTop = top - (newHeight - cropperHeight) / 2;
    float newBottom = bottom + (newHeight - cropperHeight) / 2;
    Edge.TOP.setCoordinate(newTop);
    Edge.BOTTOM.setCoordinate(newBottom);
    
    // Skipped when the snap would push the resized rectangle out of bounds. After the shift, the
    // aspect ratio is refitted.
    if (Edge.TOP.isOutsideMargin(bounds, scale) && !edge.isNewRectangleOutOfBounds(Edge.TOP, bounds, hostAspect)) {
      Edge.BOTTOM.offset(-Edge.TOP.snapToRect(bounds));
      edge.fitToAspectRatio(hostAspect);
    }
    if (Edge.BOTTOM.isOutsideMargin(bounds, scale) && !edge.isNewRectangleOutOfBounds(Edge.BOTTOM, bounds, hostAspect)) {
      Edge.TOP.offset(-Edge.BOTTOM.snapToRect(bounds));
      edge.fitToAspectRatio(hostAspect);
    }
  }
}
