/*
 * Holds the playable area as an ordered polygon, keeps it triangulated into a direct vertex buffer
 * for OpenGL, and records the cut path traced across it. The border checks record which polygon
 * edges a move enters and leaves through. processCutAreaWithEnemies uses those two edge indices
 * and cutPath to split the polygon, keep the larger piece, retriangulate it and filter the
 * caller's enemies and bonuses against the smaller piece. draw fills the field each frame and then
 * draws cutPath plus the live end point cutPathLastPoint, styled by the active bonus draw modes or
 * as dashes that setLastDashedPoint builds up across calls. Several scratch fields are overwritten
 * by every call to the check methods, so their values only hold within one call.
 */
package com.ralverix.spiderrider.dataclasses;

import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.utility.Geometry;
import com.ralverix.spiderrider.utility.Triangulator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccBlendFunc;

public class GameField  extends CCNode {

    /**
     * Live end of the cut path. It is appended after cutPath when drawing and in
     * pointsIntersectCutPathWithLastPoint, and every dash end point is copied from it.
     */
    CGPoint cutPathLastPoint = CGPoint.zero();
    /**
     * One buffer per dash, each holding two vertices (four floats) drawn as a single segment.
     */
    public ArrayList<FloatBuffer> dashedLines;
    public boolean isDashedLineCreating;
    /**
     * Extra length added to the current dash in the dash-length check; it is reset to 0 whenever a
     * dash ends.
     */
    public float lastLineLengthFirst;
    /**
     * Dash length and gap thresholds, both compared against Manhattan distance (|dx| + |dy|), not
     * straight-line distance.
     */
    float lineSize;
    float lineSpace;
    /**
     * Scratch fields reused by the check and lookup methods and overwritten on every call.
     */
    int pointsCount = 0;
    boolean ver = false;
    boolean hor = false;
    CGPoint p1 = CGPoint.zero();
    CGPoint p2 = CGPoint.zero();
    int pointsCountICP = 0;
    ArrayList<CGPoint> allPoints = new ArrayList<>();
    int pointsCountICPLP = 0;
    int trianglesCount = 0;
    int trianglesCountITP = 0;
    /**
     * Stays null until the first getLeftBottomPoint call computes it.
     */
    private CGPoint leftBottomPoint = null;
    CGPoint resPointLBP = CGPoint.zero();
    CGPoint pointLBP = CGPoint.zero();
    ArrayList<CGPoint> points1 = new ArrayList<>();
    ArrayList<CGPoint> points2 = new ArrayList<>();
    /**
     * End and start of the dash currently being grown; preLastDashedPoint only changes when
     * createDashedLine() starts a new dash.
     */
    CGPoint lastDashedPoint;
    CGPoint preLastDashedPoint;

    /**
     * Field polygon vertices in order; edge i runs from points[i] to points[nextPointIndex(i)].
     */
    ArrayList<CGPoint> points;
    ArrayList<CGPoint> cutPath;
    /**
     * Edge indices where the cut path entered and left the border; -1 means not yet recorded.
     */
    int enterPointIndex;
    int exitPointIndex;

    CGSize size;
    CGRect frame;

    /**
     * Flat triangle list: each three consecutive points form one triangle.
     */
    ArrayList<CGPoint> triangles;
    /**
     * Two floats per entry of triangles, in the same order, for glVertexPointer.
     */
    FloatBuffer vertices;
    float totalArea;
    float currentArea;
    /**
     * Integer values of the active bonus types, without duplicates; checked by draw to choose the
     * cut line style.
     */
    ArrayList<Integer> drawMode;

    public GameField(ArrayList<CGPoint> _points, CGSize _size){

        lineSize = 8f;
        lineSpace = 6;
        lastDashedPoint = CGPoint.zero();
        preLastDashedPoint = CGPoint.zero();

        dashedLines = new ArrayList<>();
        isDashedLineCreating = true;

        lastLineLengthFirst = 0f;

        points = _points;
        cutPath = new ArrayList<>();
        enterPointIndex = -1;
        exitPointIndex = -1;
        this.size = _size;
        frame = CGRect.make(0.0f, 0.0f, size.width, size.height);

        // Triangulate the field polygon into a vertex buffer for drawing
        triangles = new ArrayList<>();
        Triangulator.processPoints(_points, triangles);

        // Each vertex needs 8 bytes (two 4-byte floats). The absolute put(index, value) calls
        // leave the buffer position at 0, so GL reads from the first vertex.
        vertices = ByteBuffer.allocateDirect(triangles.size()*8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        int i = 0;
        for (CGPoint currPoint : triangles){
            vertices.put(i, currPoint.x);
            vertices.put(i+1, currPoint.y);
            i += 2;
        }

        // currentArea starts equal to totalArea and is recomputed after each successful cut.
        totalArea = Triangulator.area(points);
        currentArea = totalArea;
        drawMode = new ArrayList<>();
    }

    public GameField(){
        // Builds an empty field of zero size, so there are no triangles and every inside test
        // returns false.
        this(new ArrayList<CGPoint>(),CGSize.zero());
    }

    enum IntersectionResult
    {
        None(0),
        Vertical(1),
        Horizontal(2),
        Both(4);

        int value;
        IntersectionResult(int val) {
            value = val;
        }
        public int getValue() {
            return value;
        }
    };

    /**
     * Returns true when exactly one of the two points lies on a border edge, meaning the move
     * crosses onto or off the border. The first such move stores the edge into enterPointIndex,
     * and every later one overwrites exitPointIndex.
     */
    public boolean pointsIntersectBorders(CGPoint oldPoint, CGPoint newPoint)
    {

        int pointsCount = points.size();

        boolean oldIntersects = false;
        boolean newIntersects = false;
        int intersectedBorderIndex = -1;
        // previous starts at the last vertex, so the first edge tested is the closing edge from
        // the last vertex back to vertex 0.
        int previous = pointsCount - 1;
        // The loop does not stop at the first match, so when a point lies on two edges (at a
        // corner) the edge tested later wins.
        for (int current = 0; current < pointsCount; previous = current++)
        {
            if (Geometry.belongsToLineWithPoint1(oldPoint, points.get(previous), points.get(current)))
            {
                oldIntersects = true;
                intersectedBorderIndex = previous;
            }
            if (Geometry.belongsToLineWithPoint1(newPoint, points.get(previous), points.get(current)))
            {
                newIntersects = true;
                intersectedBorderIndex = previous;
            }
        }

        // Both points on the border, or neither, is a move along or away from the border and
        // records nothing.
        if ((oldIntersects && !newIntersects) || (!oldIntersects && newIntersects))
        {
            if (enterPointIndex == -1)
            {
                enterPointIndex = intersectedBorderIndex;
            }
            else
            {
                exitPointIndex = intersectedBorderIndex;
            }
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Tests the movement segment against every border edge and reports whether it crossed any
     * vertical edges, any other edges, or both. The result is used to pick which velocity
     * component to reflect.
     */
    public IntersectionResult pointsIntersectBordersForEnemies(CGPoint oldPoint, CGPoint newPoint)
    {

        pointsCount = points.size();
        ver = false;
        hor = false;
        for (int current = 0, previous = pointsCount - 1; current < pointsCount; previous = current++) {
            // Copies the vertices into the scratch points, so the polygon's own CGPoint objects
            // are never modified.
            p1.set(points.get(previous));
            p2.set(points.get(current));
            if (Geometry.intersectLinesWithPoint1(oldPoint, newPoint, p1, p2)){
                // Only an exactly equal x marks an edge as vertical; every other edge is counted
                // as horizontal.
                if (p1.x == p2.x)
                {
                    ver = true;
                }
                else
                {
                    hor = true;
                }
            }
        }

        return ver && hor ? IntersectionResult.Both : 
            (ver ? IntersectionResult.Vertical : (hor ? IntersectionResult.Horizontal : IntersectionResult.None));
    }

    /**
     * Tests the move against each segment between consecutive cutPath points. cutPathLastPoint is
     * not included, and fewer than two cut points always returns false.
     */
    public boolean pointsIntersectCutPath(CGPoint oldPoint, CGPoint newPoint) {

        pointsCountICP = cutPath.size();
        for (int current = 0; current < (pointsCountICP - 1); current++) {
            // A segment that ends where the move starts only touches it there: the spider turned
            // at that point.
            if (Geometry.intersectLinesWithPoint1(oldPoint, newPoint, cutPath.get(current), cutPath.get(current + 1))
                    && !CGPoint.equalToPoint(cutPath.get(current + 1), oldPoint)) {
                return true;
            }
        }

        return false;
    }

    public boolean pointsIntersectCutPathWithLastPoint(CGPoint oldPoint, CGPoint newPoint) {

        // allPoints is rebuilt on each call, so cutPath itself is left unchanged when the live end
        // is appended.
        allPoints.clear();;
        allPoints.addAll(cutPath);
        allPoints.add(cutPathLastPoint);

        pointsCountICPLP = allPoints.size();        
        // Unlike pointsIntersectCutPath, this loop has no touching-end exclusion, so the closing
        // segment to cutPathLastPoint is tested too.
        for (int current = 0; current < (pointsCountICPLP - 1); current++) {
            if (Geometry.intersectLinesWithPoint1(oldPoint, newPoint, allPoints.get(current),allPoints.get(current + 1) )){
                return true;
            }
        }

        return false;
    }

    /**
     * Point-in-polygon test done triangle by triangle over the current triangulation; it returns
     * at the first triangle that contains the point.
     */
    public boolean pointInsideField(float point_x, float point_y) {

        trianglesCount = triangles.size()/3;
        for (int i = 0; i < trianglesCount; i++)
        {
            CGPoint a = triangles.get(i*3);
            CGPoint b = triangles.get(i*3+1);
            CGPoint c = triangles.get(i*3+2);

            if (Triangulator.insideTriangle(a.x, a.y, b.x, b.y, c.x, c.y, point_x,point_y))
                return true;
        }

        return false;
    }

    /**
     * Same triangle-by-triangle test as pointInsideField, but against a caller-supplied flat
     * triangle list.
     */
    public boolean pointInsideTriangulatedPolygon(CGPoint point, ArrayList<CGPoint> triangulatedPolygon) {

        trianglesCountITP = triangulatedPolygon.size()/3;
        for (int i = 0; i < trianglesCountITP; i++)
        {
            CGPoint a = triangulatedPolygon.get(i*3);
            CGPoint b = triangulatedPolygon.get(i*3+1);
            CGPoint c = triangulatedPolygon.get(i*3+2);

            if (Triangulator.insideTriangle(a.x, a.y, b.x, b.y, c.x, c.y, point.x,point.y))
                return true;
        }

        return false;
    }

    /**
     * Computed lazily and cached; processCutAreaWithEnemies replaces points without refreshing it,
     * so callers must run updateLeftBottomPoint after a cut to get a fresh value.
     */
    public CGPoint getLeftBottomPoint(){
        if (leftBottomPoint == null){
            updateLeftBottomPoint();
        }
        return leftBottomPoint;
    }

    public void updateLeftBottomPoint() {
        // Seeding with (width, height) means a vertex is only taken if its x + y is smaller than
        // width + height.
        resPointLBP.set(size.width, size.height);
        int pointsCount = points.size();

        for (int i = 0; i < pointsCount; i++)
        {
            pointLBP = points.get(i);
            // Picks the vertex with the smallest x + y. For example, vertices (0,10), (5,2),
            // (10,10) give sums 10, 7 and 20, so the result is (5,2).
            if ((pointLBP.x + pointLBP.y) < (resPointLBP.x + resPointLBP.y))
            {
                resPointLBP.set(pointLBP);
            }
        }
        // Returns a new point, so callers do not share the scratch resPointLBP.
        leftBottomPoint = CGPoint.make(resPointLBP.x, resPointLBP.y);
    }

    /**
     * Splits the field along cutPath into two closed polygons, points1 and points2. If both have
     * positive area, the larger becomes the new field, and enemies and bonuses not inside the
     * smaller piece are removed from the given lists.
     */
    public void processCutAreaWithEnemies(ArrayList<EnemyVisual> enemies, ArrayList<BonusVisual> bonuses) {

        boolean searchFlag;
        int i;

        dashedLines.clear();
        points1.clear();
        points2.clear();

        if (enterPointIndex != exitPointIndex) {
            // Example with four vertices, enterPointIndex = 0 and exitPointIndex = 2: points1 gets
            // vertices 1 and 2, then the cut path backwards from its end on edge 2 to its start on
            // edge 0, which closes back to vertex 1.
            for (i = nextPointIndex(enterPointIndex); i != nextPointIndex(exitPointIndex); i = nextPointIndex(i)) {
                points1.add(points.get(i));
            }
            // Cut points already present in points1 within 1e-12 are skipped, so a cut point that
            // coincides with a vertex is not added twice.
            for (i = cutPath.size()-1;i >= 0;i--) {
                CGPoint pt = cutPath.get(i);
                searchFlag = false;
                for (CGPoint tmpPt : points1) {
                    if (Math.abs(tmpPt.x - pt.x) < 1e-12f && Math.abs(tmpPt.y - pt.y) < 1e-12f) {
                        searchFlag = true;
                        break;
                    }
                }
                if (!searchFlag) {
                    points1.add(pt);
                }
            }
            // In the same example, points2 gets vertices 3 and 0 and then the cut path forwards,
            // which closes back to vertex 3.
            for (i = nextPointIndex(exitPointIndex); i != nextPointIndex(enterPointIndex); i = nextPointIndex(i)) {
                points2.add(points.get(i));
            }
            for (i = 0; i <= cutPath.size()-1; i++) {
                CGPoint pt = cutPath.get(i);
                searchFlag = false;
                for (CGPoint tmpPt : points2) {
                    if (Math.abs(tmpPt.x - pt.x) < 1e-12f && Math.abs(tmpPt.y - pt.y) < 1e-12f) {
                        searchFlag = true;
                        break;
                    }
                }
                if (!searchFlag) {
                    points2.add(pt);
                }
            }

        } else {

            // Entry and exit lie on the same edge, so one piece is the whole polygon with the cut
            // inserted and the other is the cut path alone, closed along that edge.
            CGPoint enterPoint = points.get(enterPointIndex);
            CGPoint firstCutPoint = cutPath.get(0);
            CGPoint lastCutPoint = cutPath.get(cutPath.size() - 1);

            float firstDistance = Geometry.distanceBetweenPoint1(enterPoint, firstCutPoint);
            float lastDistance = Geometry.distanceBetweenPoint1(enterPoint, lastCutPoint);

            // points1 ends at the entered edge's start vertex, so the cut end nearer that vertex
            // is appended first to keep the outline from crossing itself.
            if (firstDistance < lastDistance) {

                // The size-based condition walks each vertex once, starting after enterPointIndex
                // and ending at it.
                for (i = nextPointIndex(enterPointIndex); points1.size() < points.size(); i = nextPointIndex(i)) {
                    points1.add(points.get(i));
                }

                for (i = 0; i <= cutPath.size()-1; i++) {
                    searchFlag = false;
                    for(CGPoint tmpPt : points1) {
                        if(Math.abs(tmpPt.x - cutPath.get(i).x) < 1e-12f && Math.abs(tmpPt.y - cutPath.get(i).y) < 1e-12f) {
                            searchFlag = true;
                            break;
                        }
                    }
                    if (!searchFlag) {
                        points1.add(cutPath.get(i));
                    }
                }
                // points2 is the cut path alone, taken in the opposite order from how it was
                // appended to points1.
                for (i = cutPath.size()-1; i >= 0; i--) {
                    points2.add(cutPath.get(i));
                }
            }
            else {

                for (i = nextPointIndex(enterPointIndex); points1.size() < points.size(); i = nextPointIndex(i)) {
                    points1.add(points.get(i));
                }

                for (i = cutPath.size()-1;i >= 0;i--) {
                    searchFlag = false;
                    for(CGPoint tmpPt : points1) {
                        if(Math.abs(tmpPt.x - cutPath.get(i).x) < 1e-12f && Math.abs(tmpPt.y - cutPath.get(i).y) < 1e-12f) {
                            searchFlag = true;
                            break;
                        }
                    }
                    if (!searchFlag) {
                        points1.add(cutPath.get(i));
                    }
                }
                for (i = 0; i < cutPath.size(); i++) {
                    points2.add(cutPath.get(i));
                }
            }
        }

        float area1 = Triangulator.area(points1);
        float area2 = Triangulator.area(points2);

        // If either area is not positive, the field, cutPath and edge indices are left as they
        // were; only the dash buffers were cleared.
        if (area1 > 0 && area2 > 0) {

            // Copies the winning list so later clears of the scratch points1 and points2 do not
            // empty the field.
            points = (Math.abs(area1) > Math.abs(area2)) ? new ArrayList<>(points1) : new ArrayList<>(points2);
            currentArea = Triangulator.area(points);
            // Resets the cut state so the next crossing of the border starts a new enter/exit
            // pair.
            cutPath.clear();
            enterPointIndex = -1;
            exitPointIndex = -1;

            updateVertices();

            ArrayList<CGPoint> cutPoints;
            if (Math.abs(area1) < Math.abs(area2)) {
                cutPoints = new ArrayList<>(points1); 
            }
            else {
                cutPoints = new ArrayList<>(points2); 
            }

            ArrayList<CGPoint> cutTriangles = new ArrayList<>();
            Triangulator.processPoints(cutPoints, cutTriangles);

            // The index only advances when nothing is removed, because removing an entry shifts
            // the later ones down into slot i.
            for (i= 0; i<enemies.size();) {
            
                if (!pointInsideTriangulatedPolygon(enemies.get(i).getPosition(), cutTriangles))
                    enemies.remove(i);
                else
                    i++;
            }

            for (i= 0; i<bonuses.size();) {
            
                if (!pointInsideTriangulatedPolygon(bonuses.get(i).getPosition(), cutTriangles))
                    bonuses.remove(i);
                else
                    i++;
            }
        }

        // Runs whether or not a cut was applied. It calls reBlend on each obstacle that has both
        // discharge sprites.
        ArrayList<ObstacleVisual> obstacles = PlayScene.layer().gameModel.obstacles;
        for (ObstacleVisual obstacle : obstacles) {

            if (obstacle.spriteLeftDischarge != null && obstacle.spriteRightDischarge != null){

                obstacle.reBlend();
            }
        }
    }

    /**
     * Discards the traced path and both edge indices, leaving the polygon untouched.
     */
    public void clearCutPath() {
        cutPath.clear();
        enterPointIndex = -1;
        exitPointIndex = -1;
    }

    public void setDrawModeForBonusType(Enums.BonusType bonusType) {
        if (!drawMode.contains(bonusType.getValue()))
            drawMode.add(bonusType.getValue());
    }

    public void removeDrawModeForBonusType(Enums.BonusType bonusType) {
        // Passing an Integer object selects List.remove(Object) rather than remove(int index), so
        // the value is removed and not the entry at that position.
        if (drawMode.contains(bonusType.getValue()))
        	drawMode.remove(new Integer(bonusType.getValue()));
    }

    public void resetAllDrawModes() {
        drawMode.clear();
    }

    /**
     * Wraps around the polygon; with four vertices, 3 goes to 0.
     */
    public int nextPointIndex(int currentPointIndex){
        return currentPointIndex == points.size()-1 ? 0 : currentPointIndex+1;
    }

    /**
     * Rebuilds the triangle list and a fresh vertex buffer from the current points, with the same
     * layout as the constructor.
     */
    private void updateVertices() {

        vertices.clear();
        triangles = new ArrayList<>();
        Triangulator.processPoints(points, triangles);

        vertices = ByteBuffer.allocateDirect(triangles.size()*8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        int i = 0;
        for (CGPoint currPoint : triangles){
            vertices.put(i, currPoint.x);
            vertices.put(i+1, currPoint.y);
            i += 2;
        }
    }

    /**
     * Fills the field triangles in 70%-alpha black, then draws the cut path, and finally restores
     * the client and texture state turned off at the start.
     */
    @Override
    public void draw(GL10 gl10) {

        super.draw(gl10);

        // Only a plain colored vertex array is used here, so the texture and color arrays and
        // texturing are turned off.
        gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl10.glDisable(GL10.GL_TEXTURE_2D);


        gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);

        gl10.glColor4f(0.f, 0.f, 0, 0.7f);

        ccBlendFunc blendFunc = new ccBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl10.glBlendFunc(blendFunc.getSrc(),blendFunc.getDst());

        CCDirector.sharedDirector().setAlphaBlending(gl10, true);

        // The count is in vertices, and each entry of triangles is one vertex.
        gl10.glDrawArrays(GL10.GL_TRIANGLES, 0, triangles.size());
        // The cut line is drawn only when there is a path and its last stored point differs from
        // the live end.
        if (cutPath.size() > 0 && !CGPoint.equalToPoint(cutPath.get(cutPath.size()-1),cutPathLastPoint)){
                        
            if (!drawMode.contains(Enums.BonusType.BonusIgnoreTheLine.getValue()) )
            {
                // Room for every cut point plus cutPathLastPoint, at 8 bytes per vertex.
                FloatBuffer cutVertices = ByteBuffer.allocateDirect((cutPath.size()+1)*8).order(ByteOrder.nativeOrder()).asFloatBuffer();
                int i = 0;
                for (CGPoint currPoint : cutPath){
                    cutVertices.put(i, currPoint.x);
                    cutVertices.put(i+1, currPoint.y);
                    i += 2;
                }
                cutVertices.put(i, cutPathLastPoint.x);
                cutVertices.put(i+1, cutPathLastPoint.y);


                gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, cutVertices);

                // Three passes over the same strip at widths 1, 3 and 7, the wider ones
                // translucent, draw a glowing line.
                if (drawMode.contains(Enums.BonusType.BonusElectroCute.getValue())) {//electric_cute

                    gl10.glEnable (GL10.GL_LINE_SMOOTH);
                    gl10.glHint (GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);


                    gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

                    gl10.glLineWidth(1);
                    gl10.glColor4f(0.6901961f, 0.76862746f, 0.87058824f, 1);
                    gl10.glDrawArrays(GL10.GL_LINE_STRIP, 0, cutPath.size() + 1);

                    gl10.glLineWidth(3);
                    gl10.glColor4f(0.6901961f, 0.76862746f, 0.87058824f, 0.3f);
                    gl10.glDrawArrays(GL10.GL_LINE_STRIP, 0, cutPath.size() + 1);

                    gl10.glLineWidth(7);
                    gl10.glColor4f(0.5294118f, 0.80784315f, 0.90392154f, 0.3f);
                    gl10.glDrawArrays(GL10.GL_LINE_STRIP, 0, cutPath.size() + 1);

                    gl10.glDisable (GL10.GL_LINE_SMOOTH);
                }
                else if (drawMode.contains(Enums.BonusType.BonusMire.getValue())) {//mire

                    // The mire mode draws the line as a 1-pixel red strip.
                    gl10.glColor4f(1, 0, 0, 1);
                    gl10.glLineWidth(1);
                    gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    gl10.glDrawArrays(GL10.GL_LINE_STRIP, 0, cutPath.size() + 1);
                }
                else if (drawMode.size() <= 0) {

                    // Reached only when drawMode is empty; any other active mode leaves the cut
                    // line undrawn.
                    gl10.glLineWidth(2);
                    gl10.glColor4f(0, 1, 0, 1);
                    gl10.glBlendFunc(blendFunc.getSrc(),blendFunc.getDst());
                    gl10.glDrawArrays(GL10.GL_LINE_STRIP, 0, cutPath.size() + 1);
                }
            }
            else
            {
                // Under BonusIgnoreTheLine the path is shown only as the dashes collected in
                // dashedLines.
                drawDashedLine(gl10, blendFunc);
            }
        }

        // Restores the field blend function and the client and texture state that other cocos2d
        // nodes expect.
        gl10.glBlendFunc(blendFunc.getSrc(),blendFunc.getDst());
        gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl10.glEnable(GL10.GL_TEXTURE_2D);
    }

    private void drawDashedLine(GL10 gl10, ccBlendFunc blendFunc) {

        for (FloatBuffer dashLine : dashedLines)
        {
            gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, dashLine);
            gl10.glLineWidth(2);
            gl10.glColor4f(0, 1, 0, 1);
            gl10.glBlendFunc(blendFunc.getSrc(),blendFunc.getDst());
            // Each dash buffer holds exactly two vertices.
            gl10.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
        }

    }

    public ArrayList<CGPoint> getCutPath() {
        return cutPath;
    }

    public ArrayList<CGPoint> getPoints() {
        return points;
    }

    //Все точки, кот формируют полигон игрового поля
    public ArrayList<CGPoint> getTriangles(){
        return triangles;
    }
	
	public void setCutPathLastPoint(CGPoint lastPoint) 
	{
		// Keeps the caller's object itself. The dash code copies from it with set, so dash points
		// do not follow later changes to it.
		cutPathLastPoint = lastPoint;
	}

    public CGPoint getCutPathLastPoint()
    {
        return cutPathLastPoint;
    }

    public ArrayList<FloatBuffer> getMassDashedLines()
    {
        return null;
    }

    public CGPoint getLastDashedPoint()
    {
        return lastDashedPoint;
    }

    public void createDashedLine()
    {
        // 4 * 2 * 4 / 2 = 16 bytes, that is four floats or two vertices. Both vertices are
        // lastDashedPoint, so the new dash has zero length until setLastDashedPoint replaces it.
        FloatBuffer buff = ByteBuffer.allocateDirect(4 * 2 * 4 / 2).order(ByteOrder.nativeOrder()).asFloatBuffer();

        isDashedLineCreating = false;
        // The start of the new dash is remembered so later extensions stretch from it.
        preLastDashedPoint = CGPoint.make(lastDashedPoint.x, lastDashedPoint.y);

        buff.put(0, lastDashedPoint.x);
        buff.put(1, lastDashedPoint.y);

        buff.put(2, lastDashedPoint.x);
        buff.put(3, lastDashedPoint.y);

        dashedLines.add(buff);

        isDashedLineCreating = true;
    }

    public void createDashedLine(CGPoint p1, CGPoint p2)
    {
        // The parameters p1 and p2 shadow the scratch fields of the same names.
        FloatBuffer buff = ByteBuffer.allocateDirect(4 * 2 * 4 / 2).order(ByteOrder.nativeOrder()).asFloatBuffer();

        buff.put(0, p1.x);
        buff.put(1, p1.y);

        buff.put(2, p2.x);
        buff.put(3, p2.y);

        dashedLines.add(buff);
    }

    /**
     * Advances the dash state machine and returns true while the current dash should keep growing.
     */
    private boolean isDashedLineCreating()
    {
        if (isDashedLineCreating)
        {
            float leng1x = Math.abs(preLastDashedPoint.x - lastDashedPoint.x);
            float leng1y = Math.abs(preLastDashedPoint.y - lastDashedPoint.y);

            // While drawing, the dash continues until its Manhattan length plus
            // lastLineLengthFirst passes lineSize (8). For example, from (0,0) to (3,4) gives 7,
            // so it continues; to (5,4) gives 9, so the dash ends. This uses the end stored on the
            // previous call.
            if (leng1x + leng1y + lastLineLengthFirst <= lineSize)
            {
                isDashedLineCreating = true;
            }
            else
            {
                lastLineLengthFirst = 0;
                isDashedLineCreating = false;
            }
        }
        else
        {
            lastDashedPoint.set(getCutPathLastPoint());

            float leng1x = Math.abs(lastDashedPoint.x - preLastDashedPoint.x);
            float leng1y = Math.abs(lastDashedPoint.y - preLastDashedPoint.y);

            // In the gap state, once the live end is at least lineSpace (6) in Manhattan distance
            // from preLastDashedPoint, a new zero-length dash starts at the live end.
            if ((leng1x + leng1y) >= lineSpace)
            {
                lastDashedPoint.set(getCutPathLastPoint());
                createDashedLine();

                isDashedLineCreating = true;
            }
            else
            {
                isDashedLineCreating = false;
            }
        }

        return isDashedLineCreating;
    }

    /**
     * Called as the cut grows. The first call starts a dash at the live end; later calls stretch
     * the newest dash to the live end while isDashedLineCreating() says a dash is active.
     */
    public void setLastDashedPoint()
    {
        if (dashedLines.size() < 1)
        {
            lastDashedPoint.set(getCutPathLastPoint());
            createDashedLine();
            isDashedLineCreating = true;
        }
        else
        {
            if (isDashedLineCreating())
            {
                lastDashedPoint.set(getCutPathLastPoint());
                // Replaces the newest two-vertex buffer rather than adding one, so each dash stays
                // a single segment from its start to the latest end.
                dashedLines.remove(dashedLines.size() - 1);
                createDashedLine(preLastDashedPoint, lastDashedPoint);
            }
        }
    }

}
