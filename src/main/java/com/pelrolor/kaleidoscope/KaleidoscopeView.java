package com.pelrolor.kaleidoscope;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

// The actual kaleidoscope view. Handles drawing, palette, animation,
// touch input, and everything else drawing related.

public class KaleidoscopeView extends View {

    Bitmap bitmap;                  // Off-screen drawing canvas
    Canvas canvas;                  // Canvas for drawing
    Paint strokePaint;              // Drawing brush
    Paint bitmapPaint;              // Paint for drawing bitmap on screen
    Thread drawThread;              // Auto-drawing thread
    MainActivity activity;          // Reference to main activity

    double penX, penY;              // Tracking touch point
    double anchorX, anchorY;        // Tracked point for rotations
    double lastX, lastY;            // Origin of the current drawing step
    double deltaX1, deltaY1;        // Offset of tracking point from rotation axis
    double deltaX2, deltaY2;        // Offset of anchor point from rotation axis
    double rotatedX1, rotatedY1;    // Rotation of tracking point
    double rotatedX2, rotatedY2;    // Rotation of anchor point
    double angleDegrees;            // Rotation angle
    double angleRadians;            // Rotation angle in radians
    double angleStep;               // Rotation step for each segment

    int direction;      // Orientation of the triangle cell
    int size;           // Current size of rotation
    int baseSize;       // Base size for rotation
    int shape;          // Current shape/mode of rotation
    int frameCounter;   // Counter of frames

    int bgRed, bgGreen, bgBlue;             // Background color
    int brushRed, brushGreen, brushBlue;    // Brush color

    int viewWidth, viewHeight;      // Dimensions of the view
    int viewOffsetX, viewOffsetY;   // Offset of the view
    int canvasSize;                 // Size of the off-screen canvas
    float originX, originY;         // Coordinates of canvas center
    int segments;                   // Number of rotational segments

    int[] palette;                                                  // Color palette
    int paletteIndex;                                               // Current color in the palette
    ArrayList<Double> pointsX, pointsY;                             // Array with new render points
    ArrayList<Double> prevPointsX, prevPointsY;                     // Array with last render points
    boolean paused, running, rotating, drawing, dirty, idle;        // Mode booleans
    boolean pulsing, growing, mirrored, snapToGrid, stopRequested;  // Mode booleans
    boolean filled, circling, keepTrail, fading;                    // Mode booleans

    int paletteMode;    // Current palette mode
    int alpha;          // Alpha value of the brush


    // Initialize canvas and view variables.

    public KaleidoscopeView(Context context, int bgR, int bgG, int bgB, int brushR, int brushG, int brushB,
                            int viewHeight, int viewWidth, int canvasSize) {
        super(context);
        // The context must be a MainActivity, or this cast throws.
        activity = (MainActivity) context;

        // Colors.
        bgRed = bgR;
        bgGreen = bgG;
        bgBlue = bgB;
        brushRed = brushR;
        brushGreen = brushG;
        brushBlue = brushB;

        // Dimensions.
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        this.canvasSize = canvasSize;
        // Integer division: a canvasSize of 1001 gives 500.
        originX = originY = (float) (canvasSize / 2);   // Canvas center in pixels

        // Arrays for tracking points.
        pointsX = new ArrayList<>();
        pointsY = new ArrayList<>();
        prevPointsX = new ArrayList<>();
        prevPointsY = new ArrayList<>();

        // Preferences on startup.
        dirty = paused = false;
        paletteMode = 1;
        frameCounter = 0;

        // Set up painting on canvas.
        strokePaint = new Paint();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(1f);
        strokePaint.setDither(true);

        idle = true;
        circling = true;        // Auto-drawing starts with a circular path
        initBitmap();
    }

    // Create a bitmap for drawing canvas.

    public void initBitmap() {
        // Replaces the canvas, so everything drawn before is discarded.
        bitmap = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(bgRed, bgGreen, bgBlue));
    }

    // Configure drawing settings. Called from main activity.

    public void configure(int segments, int stroke, int size, int shape, int paletteMode, int alpha,
                          boolean mirrored, boolean keepTrail, boolean rotating, boolean pulsing,
                          boolean filled, boolean snapToGrid, boolean fading) {
        strokePaint.setStrokeWidth(stroke);     // Visual width of brush
        this.segments = segments;               // Number of rotation segments
        // Radians per rotational segment.
        angleStep = 2 * Math.PI / this.segments;
        this.shape = shape;                     // Current shape/rotation mode
        this.mirrored = mirrored;               // Mirrored mode enabled
        this.paletteMode = paletteMode;         // Current palette mode
        this.size = size;                       // Size of current rotation
        this.rotating = rotating;               // Rotation enabled
        this.pulsing = pulsing;                 // Size pulsing enabled
        this.keepTrail = keepTrail;             // Redraw previous segments
        this.filled = filled;                   // Fill rotation shape
        this.snapToGrid = snapToGrid;           // Rotations snap to grid
        this.fading = fading;                   // Fade old drawing
        direction = 1;                          // Triangle orientation: 1 or -1
        // The size passed here also becomes the pulse base.
        baseSize = this.size;                   // Default size of rotation
        dirty = false;                          // Reapply preferences on next step
        this.alpha = alpha;                     // Alpha value for current mode
        applyPalette();                         // Load colors in current palette mode
    }

    // Update view and reconfigure settings if new settings are available.
    // Called on each new drawing step.

    public void update() {
        // The color, angle, fade and pulse are applied before this step draws. Preferences are
        // reapplied only when dirty is set.
        cycleColor();
        advanceAngle();
        fadeTrail();
        pulseSize();
        if (dirty) {
            activity.applyPreferences();
        }
    }

    // Rotate growth angle in every segment.

    private void advanceAngle() {
        if (rotating) {
            angleDegrees += 1;
            // Values stay in 0..358. The step from 358 goes to 0.
            angleDegrees %= 359;
        }
    }

    // Set brush color to next color from current palette.

    public void cycleColor() {
        if (paletteMode > 1) {
            paletteIndex += 5;
            // Steps five entries at a time. A 1530-entry cycle palette repeats every 306 steps.
            // This requires a palette built by applyPalette for modes above 1.
            paletteIndex %= palette.length;
            setBrushColor(palette[paletteIndex]);
        }
    }

    // Set brush color and apply the current alpha.

    public void setBrushColor(int color) {
        strokePaint.setColor(color);
        // setColor replaces the whole ARGB value, including alpha, so the alpha has to be set
        // afterwards.
        strokePaint.setAlpha(alpha);
    }

    // Grow and shrink size in every segment.

    private void pulseSize() {
        if (pulsing) {
            // Size moves one pixel per step between baseSize / 2 and 3 * baseSize / 2, using
            // integer division. baseSize 40 gives 20..60. On the step that turns direction, the
            // second block already moves one pixel back.
            if (size < 3 * baseSize / 2 && growing) {
                size++;
            } else if (growing) {
                growing = false;
            }
            if (size > baseSize / 2 && !growing) {
                size--;
            } else if (!growing) {
                growing = true;
            }
        }
    }

    // Fade drawing away over time by slowly clearing part of it.

    public void fadeTrail() {
        if (fading) {
            // Fires on the 31st call and then on every 30th. Each time it lays the background over
            // the whole canvas at alpha 10 of 255, so old strokes drift toward it.
            if (frameCounter == 30) {
                frameCounter = 0;
                canvas.drawARGB(10, bgRed, bgGreen, bgBlue);
            }
            frameCounter++;
        }
    }

    // Stop drawing and accept new touch input. Called when user
    // stops touching the screen.

    public void handleRelease() {
        // When the view is not auto-drawing, the release position gets one last step.
        if (running) {
            stopRequested = true;   // Stop auto-drawing
        } else {
            drawStep();             // Handle user touch
        }
    }

    // Set anchor point to current touch position and clear stored points.

    private void reset() {
        // Clearing both lists means the next flushPoints has no previous points to join.
        anchorX = penX;
        anchorY = penY;
        size = baseSize;
        growing = true;
        pointsX.clear();
        pointsY.clear();
        prevPointsX.clear();
        prevPointsY.clear();
    }

    // Perform a new drawing step.

    private void drawStep() {
        lastX = penX;
        lastY = penY;
        update();
        switch (shape) {
            case 1:
                drawPattern();
                // Pen and anchor both collapse onto the current touch point, so the next step
                // draws from here to the next touch position. Points recorded here stay in pointsX
                // until reset, since this case skips flushPoints.
                computeAnchors(0, 0, 0, 0);
                drawing = false;
                return;

            // The anchor is never moved, so every step draws from the touch-down point to the
            // current pen.
            case 2:
                drawPattern();
                break;

            case 3:
                drawing = true;
                snapToGrid();
                computeAnchors(1, 0, -1, 0);
                drawPattern();
                break;

            case 4:
                drawing = true;
                snapToGrid();
                computeAnchors(0, 1, 0, -1);
                drawPattern();
                break;

            // A horizontal and a vertical segment crossing at the step origin. Shape 8 turns each
            // into a circle of diameter size centered there.
            case 5:
            case 8:     // Circles of fixed size
                drawing = true;
                snapToGrid();
                computeAnchors(0, 1, 0, -1);
                drawPattern();
                computeAnchors(1, 0, -1, 0);
                drawPattern();
                break;

            // height is sqrt(4/3), about 1.1547. In size / 2 units the three edges run (0, -1) to
            // (-h, 1) to (h, 1) and back. This matches the triangle tested in isInsideTriangle.
            // direction -1 flips it to point down.
            case 6:     // Triangle
                double height = Math.sqrt((double) 4 / 3);
                drawing = true;
                snapToGrid();
                computeAnchors(-1 * direction, 0 * direction, 1 * direction, -height * direction);
                drawPattern();
                computeAnchors(1 * direction, -height * direction, 1 * direction, height * direction);
                drawPattern();
                computeAnchors(1 * direction, height * direction, -1 * direction, 0 * direction);
                drawPattern();
                drawPolygons(3, mirrored);
                break;

            // The four edges of a square of side size centered on the step origin, drawn clockwise
            // from the top edge.
            case 7:     // Square
                drawing = true;
                snapToGrid();
                computeAnchors(-1, -1, -1, 1);
                drawPattern();
                computeAnchors(-1, 1, 1, 1);
                drawPattern();
                computeAnchors(1, 1, 1, -1);
                drawPattern();
                computeAnchors(1, -1, -1, -1);
                drawPattern();
                drawPolygons(4, mirrored);
                break;

            // Each circle's diameter spans from the previous position to the current one.
            case 9:     // Circles spanning each segment
                drawing = true;
                drawPattern();
                computeAnchors(0, 0, 0, 0);
                drawing = false;
                return;

            default:
                drawing = false;
                return;
        }
        // Runs only for cases that break out of the switch. Cases 1, 9 and the default return
        // earlier.
        flushPoints();
        drawing = false;
    }

    // Round coordinates to whichever grid cell point is located into.

    private void snapToGrid() {
        if (snapToGrid) {
            double prevY = lastY;
            double curY = lastY - originY;
            double prevX = lastX;
            double curX = lastX - originX;
            // Triangle cells are sqrt(4/3) times wider than tall. Other shapes use square cells of
            // side size.
            double xStep = shape == 6 ? (float) (size * Math.sqrt((double) 4 / 3)) : size;
            lastY = (float) size * Math.floor((float) (curY / size)) + originY;
            lastX = (float) xStep * Math.floor((float) (curX / xStep)) + originX;

            // Place point close to center of current cell
            if (prevY - lastY > size / 2) {
                lastY += size;
            }
            if (prevX - lastX > xStep / 2) {
                lastX += xStep;
            }
            // A point outside the upward triangle at this grid point belongs to a downward one
            // shifted half a cell toward it.
            if (shape == 6 && !isInsideTriangle(prevX, prevY)) {
                direction = -1;
                lastX = lastX > prevX ? lastX - (xStep / 2) : lastX + (xStep / 2);
            } else {
                direction = 1;
            }
        }
    }

    // Check whether point lies inside of the current triangle.

    private boolean isInsideTriangle(double curX, double curY) {
        double height = Math.sqrt((double) 4 / 3);
        double x1 = lastX;
        double y1 = lastY - size / 2;
        double x2 = lastX - (height * size) / 2;
        double y2 = lastY + size / 2;
        double x3 = lastX + (height * size) / 2;
        double y3 = lastY + size / 2;

        double d1 = (x2 - x1) * (curY - y1) - (y2 - y1) * (curX - x1);
        double d2 = (x3 - x2) * (curY - y2) - (y3 - y2) * (curX - x2);
        double d3 = (x1 - x3) * (curY - y3) - (y1 - y3) * (curX - x3);

        // The point is inside when the three edge cross products do not disagree in sign. Points
        // on an edge count as inside.
        boolean hasNeg = d1 < 0 || d2 < 0 || d3 < 0;
        boolean hasPos = d1 > 0 || d2 > 0 || d3 > 0;

        return !(hasNeg && hasPos);
    }

    // Save tracking points in arrays during rendering.

    private void addPoints(double x1, double y1, double x2, double y2) {
        pointsX.add(x2);
        pointsY.add(y2);
        pointsX.add(x1);
        pointsY.add(y1);
    }

    // Place pen and anchor points at offsets of half the size
    // from the origin of the current step.

    private void computeAnchors(double penDy, double penDx, double anchorDy, double anchorDx) {
        // The first argument of each pair offsets Y and the second offsets X, both in units of
        // size / 2. With size 40, computeAnchors(1, 0, -1, 0) puts the pen 20 px below the step
        // origin and the anchor 20 px above it, because y grows downward.
        penY = lastY + size * penDy / 2;
        penX = lastX + size * penDx / 2;
        anchorY = lastY + size * anchorDy / 2;
        anchorX = lastX + size * anchorDx / 2;
    }

    // Draw the current segment rotated around the canvas center,
    // once for every rotational segment.

    private void drawPattern() {
        deltaX1 = penX - originX;
        deltaY1 = penY - originY;
        deltaX2 = anchorX - originX;
        deltaY2 = anchorY - originY;
        // The deltas must be set before this call. rotatePoints overwrites them only when rotating
        // and drawing, and leaves them as offsets from the canvas center.
        rotatePoints();
        // Each copy is rotated one step before drawing. After `segments` steps the points are back
        // where they started. segments = 6 gives 60 degrees per step. A segments of 0 makes
        // angleStep infinite, and this loop then never runs.
        for (int i = 0; i < segments; i++) {
            rotatedX1 = deltaX1 * Math.cos(angleStep) - deltaY1 * Math.sin(angleStep);
            rotatedY1 = deltaX1 * Math.sin(angleStep) + deltaY1 * Math.cos(angleStep);
            rotatedX2 = deltaX2 * Math.cos(angleStep) - deltaY2 * Math.sin(angleStep);
            rotatedY2 = deltaX2 * Math.sin(angleStep) + deltaY2 * Math.cos(angleStep);
            deltaX1 = rotatedX1;
            deltaY1 = rotatedY1;
            deltaX2 = rotatedX2;
            deltaY2 = rotatedY2;
            drawSegment(deltaX2 + originX, deltaY2 + originY, deltaX1 + originX, deltaY1 + originY, false);
            addPoints(rotatedX2 + originX, rotatedY2 + originY, rotatedX1 + originX, rotatedY1 + originY);
        }
    }

    // Draw a single segment of the current rotation.
    // Contains special handling for flower rotation modes.

    private void drawSegment(double x1, double y1, double x2, double y2, boolean trail) {
        // The trail flag forces plain lines, even in circle modes. Radius size / 2
        // uses integer division.
        if ((shape == 8 || shape == 9) && !trail) {
            double centerX = (x1 + x2) / 2;
            double centerY = (y1 + y2) / 2;
            double radius = 0;
            if (shape == 8) {
                radius = size / 2;
            }
            if (shape == 9) {
                radius = Math.sqrt((float) ((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2))) / 2;
            }
            drawCircle(centerX, centerY, radius);
            if (mirrored) {
                // Reflection across the vertical line through the canvas center: x' = 2 * originX
                // - x.
                drawCircle(originX * 2 - centerX, centerY, radius);
            }
        } else {
            drawLine(x1, y1, x2, y2);
        }
    }

    // Draw a line on canvas, plus its mirror image if enabled.

    private void drawLine(double x1, double y1, double x2, double y2) {
        float startX = (float) x1;
        float startY = (float) y1;
        float endX = (float) x2;
        float endY = (float) y2;
        canvas.drawLine(startX, startY, endX, endY, strokePaint);
        if (mirrored) {
            canvas.drawLine(originX * 2 - endX, endY, originX * 2 - startX, startY, strokePaint);
        }
    }

    // Rotate the pen and anchor points around the step origin
    // by the current growth angle.

    private void rotatePoints() {
        // Rotation happens around the step origin, not the canvas center. Cases 1 and 2 leave
        // drawing false and are never rotated.
        if (rotating && drawing) {
            angleRadians = angleDegrees * Math.PI / 180;
            deltaX1 = penX - lastX;
            deltaY1 = penY - lastY;
            deltaX2 = anchorX - lastX;
            deltaY2 = anchorY - lastY;
            rotatedX1 = deltaX1 * Math.cos(angleRadians) - deltaY1 * Math.sin(angleRadians);
            rotatedY1 = deltaX1 * Math.sin(angleRadians) + deltaY1 * Math.cos(angleRadians);
            rotatedX2 = deltaX2 * Math.cos(angleRadians) - deltaY2 * Math.sin(angleRadians);
            rotatedY2 = deltaX2 * Math.sin(angleRadians) + deltaY2 * Math.cos(angleRadians);
            deltaX1 = rotatedX1 + lastX - originX;
            deltaY1 = rotatedY1 + lastY - originY;
            deltaX2 = rotatedX2 + lastX - originX;
            deltaY2 = rotatedY2 + lastY - originY;
        }
    }

    // Fill the polygons formed by the recorded points of the
    // polygonal rotation modes, optionally mirrored as well.

    private void drawPolygons(int sides, boolean mirror) {
        if (filled) {
            ArrayList<Double> cornersX = new ArrayList<>();
            ArrayList<Double> cornersY = new ArrayList<>();
            for (int i = 0; i < pointsX.size(); i++) {
                if (mirror) {
                    cornersX.add(originX * 2 - pointsX.get(i));
                } else {
                    cornersX.add(pointsX.get(i));
                }
                cornersY.add(pointsY.get(i));
            }
            Paint brush = new Paint();
            Path polygon = new Path();
            brush.setColor(Color.rgb(brushRed, brushGreen, brushBlue));
            if (paletteMode > 1) {
                brush.setColor(palette[paletteIndex]);
            }
            brush.setAlpha(alpha);
            brush.setStyle(Paint.Style.FILL);
            // The recorded points form a grid. Each drawPattern call appends 2 * segments entries,
            // pen then anchor, for every segment. Polygon i takes pair i from each of the `sides`
            // calls. With segments = 6 and sides = 3, pointsX holds 36 entries, and polygon 0 uses
            // indices 0, 1, 12, 13, 24 and 25. This needs at least sides * segments * 2 points,
            // which cases 6 and 7 supply with exactly that many drawPattern calls.
            for (int i = 0; i < segments; i++) {
                polygon.reset();
                int index = i * 2;
                polygon.moveTo((float) (double) cornersX.get(index), (float) (double) cornersY.get(index));
                for (int j = 0; j < sides; j++) {
                    polygon.lineTo((float) (double) cornersX.get(index), (float) (double) cornersY.get(index));
                    polygon.lineTo((float) (double) cornersX.get(index + 1), (float) (double) cornersY.get(index + 1));
                    // Jump to the same segment's pair in the next drawPattern call's block.
                    index += segments * 2;
                }
                polygon.lineTo((float) (double) cornersX.get(i * 2), (float) (double) cornersY.get(i * 2));
                canvas.drawPath(polygon, brush);
            }
            // The mirrored pass runs first and then recurses once with mirror off, so both the
            // reflected and the original polygons get filled.
            if (mirror) {
                drawPolygons(sides, false);
            }
        }
    }

    // Draw circle on canvas with center coordinates and given radius.

    private void drawCircle(double cx, double cy, double r) {
        RectF oval = new RectF();
        oval.left = (float) (cx - r);
        oval.right = (float) (cx + r);
        oval.top = (float) (cy - r);
        oval.bottom = (float) (cy + r);
        Paint circle = new Paint();
        circle.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        circle.setColor(paletteMode > 1 ? palette[paletteIndex] : Color.rgb(brushRed, brushGreen, brushBlue));
        circle.setAlpha(alpha);
        // A fresh Paint is used, so the stroke width from configure does not apply to circles.
        canvas.drawArc(oval, 0, 360, false, circle);
    }

    // Redraw the segments of the previous step if enabled, then
    // move the new points into the arrays of the previous step.

    private void flushPoints() {
        if (keepTrail) {
            // Joins each old point to the new point at the same index with plain lines, even in
            // circle modes. This relies on the new step having at least as many points as the
            // previous one.
            for (int i = 0; i < prevPointsX.size(); i++) {
                drawSegment(prevPointsX.get(i), prevPointsY.get(i), pointsX.get(i), pointsY.get(i), true);
            }
        }
        prevPointsX.clear();
        prevPointsY.clear();
        for (int i = 0; i < pointsX.size(); i++) {
            prevPointsX.add(pointsX.get(i));
            prevPointsY.add(pointsY.get(i));
        }
        pointsX.clear();
        pointsY.clear();
    }

    // Initialize palettes for colors.

    public void buildSolidPalette() {
        setBrushColor(Color.rgb(brushRed, brushGreen, brushBlue));
    }

    public void buildSpectrumPalette() {
        palette = new int[255 * 4];
        paletteIndex = 0;
        int[] color = new int[] {0, 255, 0, 0};
        for (int i = 0; i < palette.length; i++) {
            if (i < 255) {
                color[0]++;
            } else if (i < 255 * 2) {
                color[1]--;
                color[2]++;
            } else if (i < 255 * 3) {
                color[1]++;
                color[2]--;
            } else {
                color[0]--;
            }
            // Channels are stored as blue, green, red in the array. The last entry returns to pure
            // green, matching the starting state, so the cycle wraps smoothly.
            palette[i] = Color.rgb(color[2], color[1], color[0]);
        }
    }

    public void buildCyclePalette() {
        palette = new int[255 * 6];
        paletteIndex = 0;
        int[] color = new int[] {255, 0, 0, 0};
        for (int i = 0; i < palette.length; i++) {
            // The ramps go red, yellow, green, cyan, blue, magenta, and back to red. Where one
            // ramp ends, the next test can fire in the same pass.
            if (color[0] == 255 && color[1] != 255 && color[2] == 0) {
                color[1]++;
            }
            if (color[0] != 0 && color[1] == 255 && color[2] == 0) {
                color[0]--;
            }
            if (color[0] == 0 && color[1] == 255 && color[2] != 255) {
                color[2]++;
            }
            if (color[0] == 0 && color[1] != 0 && color[2] == 255) {
                color[1]--;
            }
            if (color[0] != 255 && color[1] == 0 && color[2] == 255) {
                color[0]++;
            }
            if (color[0] == 255 && color[1] == 0 && color[2] != 0) {
                color[2]--;
            }
            palette[i] = Color.rgb(color[0], color[1], color[2]);
        }
    }

    public void buildSoftPalette() {
        palette = new int[255 + 1];
        paletteIndex = 0;
        int[] color = new int[] {0, 255, 128, 0};
        for (int i = 0; i < palette.length; i++) {
            // Green dips from 255 to 191 and back twice. Red rises to 128 and falls, while blue
            // does the opposite. The end state equals the start state.
            if (i < 64 || (i >= 128 && i < 192)) {
                color[1]--;
            } else {
                color[1]++;
            }
            if (i < 128) {
                color[0]++;
                color[2]--;
            } else {
                color[0]--;
                color[2]++;
            }
            palette[i] = Color.rgb(color[0], color[1], color[2]);
        }
    }

    public void buildWavePalette() {
        palette = new int[255 * 2];
        paletteIndex = 0;
        int[] color = new int[] {255, 0, 128, 0};
        for (int i = 0; i < palette.length; i++) {
            if (i < 127 || (i >= 255 && i < 383)) {
                color[2]++;
            } else {
                color[2]--;
            }
            if (i < 255) {
                color[0]--;
                if (i >= 128) {
                    color[1]--;
                } else {
                    color[1]++;
                }
            } else {
                color[0]++;
                if (i >= 384) {
                    color[1]--;
                } else {
                    color[1]++;
                }
            }
            palette[i] = Color.rgb(color[0], color[1], color[2]);
        }
    }

    public void buildRedGreenPalette() {
        palette = new int[255 * 2];
        paletteIndex = 0;
        int[] color = new int[] {255, 0, 0};
        for (int i = 0; i < palette.length; i++) {
            // Writes before stepping, so entry 0 is pure red, entry 255 is full yellow, and entry
            // 509 is back to green 1.
            palette[i] = Color.rgb(color[0], color[1], color[2]);
            if (i < 255) {
                color[1]++;
            } else {
                color[1]--;
            }
        }
    }

    public void buildBluePalette() {
        palette = new int[255 * 2];
        paletteIndex = 0;
        int[] color = new int[] {0, 0, 255};
        for (int i = 0; i < palette.length; i++) {
            if (i < 255) {
                color[1]++;
            } else {
                color[1]--;
            }
            palette[i] = Color.rgb(color[0], color[1], color[2]);
        }
    }

    public void buildGrayPalette() {
        palette = new int[255 * 2];
        paletteIndex = 0;
        int[] color = new int[] {255, 255, 255};
        for (int i = 0; i < palette.length; i++) {
            if (i < 255) {
                color[0]--;
                color[1]--;
                color[2]--;
            }
            if (i >= 255) {
                color[0]++;
                color[1]++;
                color[2]++;
            }
            palette[i] = Color.rgb(color[0], color[1], color[2]);
        }
    }

    public void applyPalette() {
        // Modes outside 1..8 build nothing and leave the previous palette in place.
        switch (paletteMode) {
            case 1:
                buildSolidPalette();
                break;
            case 2:
                buildCyclePalette();
                break;
            case 3:
                buildRedGreenPalette();
                break;
            case 4:
                buildBluePalette();
                break;
            case 5:
                buildSoftPalette();
                break;
            case 6:
                buildWavePalette();
                break;
            case 7:
                buildSpectrumPalette();
                break;
            case 8:
                buildGrayPalette();
                break;
        }
    }

    // Get the appropriate offset for the view based on orientation.

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Offsets center the square bitmap on the view. With w = 1080 and h = 1920, viewOffsetX =
        // 540 - 960 = -420.
        if (h > w) {
            viewOffsetX = w / 2 - h / 2;
            viewOffsetY = 0;
        } else {
            viewOffsetX = 0;
            viewOffsetY = h / 2 - w / 2;
        }
        viewHeight = h;
        viewWidth = w;
    }

    // Handle touch events. While the auto-drawing thread is running
    // and handles its own events, this code mostly handles user
    // touch events while auto-drawing is disabled.

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch coordinates are converted from view to bitmap coordinates. While auto-drawing, the
        // thread owns the pen.
        if (!running){
            penX = event.getX() - viewOffsetX;
            penY = event.getY() - viewOffsetY;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (running) {
                    return true;
                }
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                if (running) {
                    return true;
                }
                drawStep();
                break;
            // Lifting a finger still reaches handleRelease while running, which asks the thread to
            // stop.
            case MotionEvent.ACTION_UP:
                handleRelease();
                break;
            // Returning true keeps the view receiving the rest of the gesture.
            default:
                return true;
        }
        invalidate();
        return true;
    }

    // Draw bitmap onto canvas on every drawing step.

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, viewOffsetX, viewOffsetY, bitmapPaint);
    }

    // Start the auto-drawing thread, which moves the pen along
    // random circular and straight paths until asked to stop.

    public void startDrawing() {
        running = true;
        drawThread = new Thread() {
            @Override
            public void run() {
                try {
                    // idle is false only while this thread runs its loop. Any exception ends the
                    // thread with idle set back to true and running cleared, so touch works again.
                    idle = false;
                    int offsetX, offsetY;
                    penX = originX;
                    penY = originY;
                    activity.applyPreferences();
                    reset();
                    stopRequested = false;
                    while (running) {
                        // While paused, the loop keeps re-checking without drawing.
                        if (paused) {
                            continue;
                        }
                        // Each offset falls in -99..99. It is flipped if the step would leave the
                        // canvas.
                        offsetX = (int) Math.floor(Math.random() * 100) * (Math.random() * 2 > 1 ? 1 : -1);
                        offsetY = (int) Math.floor(Math.random() * 100) * (Math.random() * 2 > 1 ? 1 : -1);
                        if (penX + offsetX >= canvasSize || penX + offsetX <= 0) {
                            offsetX *= -1;
                        }
                        if (penY + offsetY >= canvasSize || penY + offsetY <= 0) {
                            offsetY *= -1;
                        }
                        int currentPointIndex = 0;
                        ArrayList<Point> linePoints;
                        linePoints = circling ? circlePoints(penX, penY, penX + offsetX, penY + offsetY) :
                                linePoints(penX, penY, penX + offsetX, penY + offsetY);
                        // Lines heading left are walked from their last point down.
                        if (!circling && !(penX < penX + offsetX)) {
                            currentPointIndex = linePoints.size() - 1;
                        }
                        // Because penX appears on both sides, this reads as offsetX > 0 even
                        // though penX changes inside the loop. Points are walked forward only for a
                        // positive offsetX, and the next loop walks backward only for a negative
                        // one. An offsetX of 0 draws nothing this pass.
                        while (penX < penX + offsetX && currentPointIndex < linePoints.size()) {
                            Point currentPoint = linePoints.get(currentPointIndex);
                            if (currentPoint.x <= canvasSize && currentPoint.y <= canvasSize &&
                                    currentPoint.x >= 0 && currentPoint.y >= 0) {
                                penX = currentPoint.x;
                                penY = currentPoint.y;
                                // drawStep moves penX/penY through computeAnchors. Restoring the
                                // saved values keeps the auto path on its own track.
                                double x = penX;
                                double y = penY;
                                drawStep();
                                penX = x;
                                penY = y;
                                // postInvalidate is used because this code runs off the UI thread.
                                postInvalidate();
                                // Circles wrap to their start near the end, so one circle keeps
                                // repeating until the 1-in-20 break or a point outside the canvas.
                                if (circling && currentPointIndex + 5 >= linePoints.size()) {
                                    currentPointIndex = 0;
                                }
                                if (circling && (int) (Math.random() * 20 + 1) == 1) {
                                    break;
                                }
                            } else {
                                break;
                            }
                            currentPointIndex += 3;
                        }
                        while (penX > penX + offsetX && currentPointIndex >= 0) {
                            Point currentPoint = linePoints.get(currentPointIndex);
                            if (currentPoint.x <= canvasSize && currentPoint.y <= canvasSize &&
                                    currentPoint.x >= 0 && currentPoint.y >= 0) {
                                penX = currentPoint.x;
                                penY = currentPoint.y;
                                double x = penX;
                                double y = penY;
                                drawStep();
                                penX = x;
                                penY = y;
                                postInvalidate();
                                // In reverse, a circle wraps from its first point back to the
                                // last.
                                if (circling && currentPointIndex - 5 < 0) {
                                    currentPointIndex = linePoints.size() - 1;
                                }
                                if (circling && (int) (Math.random() * 20 + 1) == 1) {
                                    break;
                                }
                            } else {
                                break;
                            }
                            currentPointIndex -= 3;
                        }
                        // About one path in twenty restarts from the view center, converted to
                        // bitmap coordinates, with a fresh anchor.
                        if ((int) (Math.random() * 20) == 1) {
                            penX = viewWidth / 2 - viewOffsetX;
                            penY = viewHeight / 2 - viewOffsetY;
                            reset();
                        }
                        if (stopRequested) {
                            reset();
                            running = false;
                        }
                        // Circles and lines alternate between passes.
                        circling = !circling;
                    }
                    handleRelease();
                    activity.applyPreferences();
                    idle = true;
                } catch (Exception e) {
                    running = false;
                    idle = true;
                }
            }

            // Compute array of points for linear drawing.

            private ArrayList<Point> linePoints(double x1, double y1, double x2, double y2) {
                // Points run from the end with the smaller x, so a line heading left starts at its
                // target and is walked from its last point down.
                if (x2 < x1) {
                    double t = x1;
                    x1 = x2;
                    x2 = t;
                    t = y1;
                    y1 = y2;
                    y2 = t;
                }
                int x = (int) x1, y = (int) y1;
                int xp = (int) x2;
                int yp = (int) y2;
                ArrayList<Point> linePoints = new ArrayList<>();
                // Vertical lines get a steep stand-in slope
                double m = x == xp ? 2142.0 : (double) (yp - y) / (xp - x);
                int a = m < 0 ? -1 : 1;
                int w = xp - x;
                int h = yp - y;
                h = Math.abs(h);
                w = Math.abs(w);
                // Steep lines swap the axes here. Points are swapped back when stored.
                if (Math.abs(m) > 1) {
                    x = (int) y1;
                    y = (int) x1;
                    int temp = w;
                    w = h;
                    h = temp;
                }
                int dl, ds;
                // Integer line stepping along the major axis, with the end point excluded. From
                // (0, 0) to (4, 2) it yields (0, 0), (1, 1), (2, 1), (3, 2).
                dl = h;
                ds = w;
                int F = 2 * h - w;
                int dr = 2 * (dl - ds);
                int d = 2 * dl;
                int dz = 0;
                while (ds > dz) {
                    // In a steep line y holds the real x, which rises by one, and x holds the real
                    // y, which moves by the slope's sign.
                    if (F > 0) {
                        y += Math.abs(m) > 1 ? 1 : a;
                        F += dr;
                    } else {
                        F += d;
                    }
                    Point currentPoint;
                    if (Math.abs(m) > 1) {
                        currentPoint = new Point(y, x);
                    } else {
                        currentPoint = new Point(x, y);
                    }
                    ds -= 1;
                    linePoints.add(currentPoint);
                    x += Math.abs(m) > 1 ? a : 1;
                }
                return linePoints;
            }

            // Compute array of points for circular drawing around the end point.

            private ArrayList<Point> circlePoints(double x1, double y1, double x2, double y2) {
                int x = (int) x1, y = (int) y1;
                int xp = (int) x2;
                int yp = (int) y2;
                double xp1 = xp - x;
                double yp1 = yp - y;
                double r = Math.sqrt(xp1 * xp1 + yp1 * yp1);
                int dx = 0, dy = (int) Math.round(r);
                double d = 3 - 2 * r;
                ArrayList<Point> up_half_plus = new ArrayList<>();
                ArrayList<Point> right_half_plus = new ArrayList<>();
                ArrayList<Point> right_half_minus = new ArrayList<>();
                ArrayList<Point> down_half_plus = new ArrayList<>();
                ArrayList<Point> down_half_minus = new ArrayList<>();
                ArrayList<Point> left_half_minus = new ArrayList<>();
                ArrayList<Point> left_half_plus = new ArrayList<>();
                ArrayList<Point> up_half_minus = new ArrayList<>();
                Point current;
                // Midpoint circle for one octant around the end point, with radius equal to the
                // distance from the start. For r = 3 it yields (0, 3), (1, 3), (2, 2).
                while (dx <= dy) {
                    current = new Point(dx + xp, dy + yp);
                    up_half_plus.add(current);
                    current = new Point(dy + xp, dx + yp);
                    right_half_plus.add(current);
                    current = new Point(dy + xp, -dx + yp);
                    right_half_minus.add(current);
                    current = new Point(dx + xp, -dy + yp);
                    down_half_plus.add(current);
                    current = new Point(-dx + xp, -dy + yp);
                    down_half_minus.add(current);
                    current = new Point(-dy + xp, -dx + yp);
                    left_half_minus.add(current);
                    current = new Point(-dy + xp, dx + yp);
                    left_half_plus.add(current);
                    current = new Point(-dx + xp, dy + yp);
                    up_half_minus.add(current);
                    if (d < 0) {
                        d += (4 * dx + 6);
                    } else {
                        d += (4 * (dx - dy) + 10);
                        dy--;
                    }
                    dx++;
                }
                // Alternate octants are reversed so the concatenation traces one continuous loop
                // starting at (xp, yp + r). Octant boundary points appear twice.
                ArrayList<Point> circle_points = new ArrayList<>();
                for (int i = 0; i < up_half_plus.size(); i++) {
                    circle_points.add(up_half_plus.get(i));
                }
                for (int i = right_half_plus.size() - 1; i >= 0; i--) {
                    circle_points.add(right_half_plus.get(i));
                }
                for (int i = 0; i < right_half_minus.size(); i++) {
                    circle_points.add(right_half_minus.get(i));
                }
                for (int i = down_half_plus.size() - 1; i >= 0; i--) {
                    circle_points.add(down_half_plus.get(i));
                }
                for (int i = 0; i < down_half_minus.size(); i++) {
                    circle_points.add(down_half_minus.get(i));
                }
                for (int i = left_half_minus.size() - 1; i >= 0; i--) {
                    circle_points.add(left_half_minus.get(i));
                }
                for (int i = 0; i < left_half_plus.size(); i++) {
                    circle_points.add(left_half_plus.get(i));
                }
                for (int i = up_half_minus.size() - 1; i >= 0; i--) {
                    circle_points.add(up_half_minus.get(i));
                }
                return circle_points;
            }

            private class Point {
                int x;
                int y;

                private Point(int px, int py) {
                    x = px;
                    y = py;
                }
            }
        };
        drawThread.start();
    }
}
