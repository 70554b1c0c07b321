/*
 * Static OpenCV helpers for a photographed ID card: two cleanup filters (adjImg, avgLight), face
 * detection with a cascade classifier, and cutIdcard, which finds the card outline around a face
 * and warps it flat. detectFace returns the Rect that cutIdcard takes as its face argument.
 * cutIdcard relies on sortByX, distantBetween2Point and perspectiveImg to order the corners and
 * warp the image. The only shared state is the native library load in the static block, which runs
 * before any method here.
 */
package com.g4b.g4bidssdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class CVUtil {

    // 初始化
    static {
        // Runs once when the class is first used, so the native OpenCV code is loaded before any
        // Mat or Imgproc call below.
        OpenCVLoader.initDebug();
    }

    /**
     * 调整图片背景颜色为白色
     * @param src 原图
     * @return 处理过后的图片
     */
    public static Mat adjImg(Mat src) {
        // 复制原图
        Mat temp0 = src.clone();
        // 用于存储每步图像处理完的图片
        Mat temp1 = new Mat();
        // 灰度化
        Imgproc.cvtColor(temp0, temp1, Imgproc.COLOR_BGR2GRAY);
        Mat temp2 = new Mat();
        // 金字塔降采样，滤波
        Imgproc.pyrDown(temp1,temp2);
        // Each pyrDown halves width and height, and each pyrUp doubles them back, so three rounds
        // blur away fine texture before thresholding. For odd sizes the result can change by a
        // pixel: a width of 101 goes to 51 and then back to 102.
        Imgproc.pyrUp(temp2,temp2);
        Imgproc.pyrDown(temp2,temp2);
        Imgproc.pyrUp(temp2,temp2);
        Imgproc.pyrDown(temp2,temp2);
        Imgproc.pyrUp(temp2,temp2);
        // 图像二值化（ADAPTIVE_THRESH_GAUSSIAN_C 自适应阈值化）
        Imgproc.adaptiveThreshold(temp2,temp2,255.0,Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,Imgproc.THRESH_BINARY,255, 2.0);
        // 腐蚀
        Imgproc.erode(temp2,temp2,Imgproc.getStructuringElement(Imgproc.MORPH_RECT,new Size(15,15)));
        // The result is single-channel with values 0 or 255. Eroding with a 15x15 rectangle
        // shrinks the white regions, so dark text and edges come out thicker.
        return temp2;
    }

    // 白平衡处理
    public static Mat avgLight(Mat src) {
        // 原图用RGB三分量数值表示。每个三分量控制一个通道，即红绿蓝3个通道，图像就可显示出彩色
        List<Mat> rgb = new ArrayList<>();
        // Index 0, 1 and 2 follow the Mat's own channel order, whatever the names r, g and b say.
        // The source needs at least three channels for get(2).
        Core.split(src, rgb);
        Mat r = rgb.get(0);
        Mat g = rgb.get(1);
        Mat b = rgb.get(2);
        // 计算R,G,B 每个通道的平均值
        double rMean = Core.mean(r).val[0];
        double gMean = Core.mean(g).val[0];
        double bMean = Core.mean(b).val[0];
        // 求各通道混合后RGB的平均值
        double kAvg = (rMean + gMean + bMean) / 3;
        // 求原图各通道的增益系数
        double rGain = kAvg / rMean;
        // Example: channel means of 100, 120 and 140 give kAvg 120 and gains of 1.2, 1.0 and about
        // 0.857, which pulls every channel mean to 120.
        double gGain = kAvg / gMean;
        double bGain = kAvg / bMean;
        // 对原图像B,G,R各颜色通道进行加权处理（对应元素进行线性运算）
        Core.addWeighted(r, rGain, r, 0, 0, r);
        Core.addWeighted(g, gGain, g, 0, 0, g);
        Core.addWeighted(b, bGain, b, 0, 0, b);
        // addWeighted wrote the scaled values back into the split channel Mats, saturating, so an
        // 8-bit value scaled above 255 clips to 255. Merging the list then joins those updated
        // channels in their original order.
        Mat temp = new Mat();
        Core.merge(rgb, temp);
        return temp;

    }

    /**
     * 截取身份证
     * @param src 原图
     * @param face 人脸位置框
     * @param target 样式图
     * @return 处理后的图片
     */
    public static Mat cutIdcard(Mat src, Rect face, Mat target) {
        // Any exception inside is printed and turned into a null return. For example, an empty
        // contour list makes contours.get(0) fail. A fit that is not four-sided and a shape whose
        // opposite sides differ too much also return null.
        try {
            // 复制原图
            Mat temp0 = src.clone();
            // 边缘检测
            Mat temp1 = new Mat();
            // OpenCV's Canny takes the larger of the two values, 256, as the threshold that starts
            // an edge and the smaller, 3.0, as the one that may extend it.
            Imgproc.Canny(temp0, temp1, 256, 3.0);
            // 物体扩张
            Imgproc.dilate(temp1, temp1, new Mat(), new Point(-1, -1), 2, 1, new Scalar(255, 255, 255));
            // 提取表层轮廓
            List<MatOfPoint> contours = new ArrayList<>();
            // The two dilation passes above close small gaps in the edge lines so a border can
            // form one closed shape. RETR_EXTERNAL then keeps only outermost contours, dropping
            // outlines nested inside them.
            Imgproc.findContours(temp1, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
            // 判断哪个轮廓是身份证并保存面积最小的
            // 包含person的轮廓
            List<Integer> personContour = new ArrayList<>();
            for (int i = 0; i < contours.size(); i++) {
                // boundingRect会包括ROI中所有的检测的到的轮廓的最小外界矩形并返回一个矩形 (这个矩形包括轮廓中每一个元素的最小外界矩形)
                Rect boundingRect = Imgproc.boundingRect(contours.get(i));
                // A contour qualifies only if its bounding box contains all four face corners.
                // Rect.contains excludes the right and bottom edges, so a face touching the box's
                // far edge fails.
                if (boundingRect.contains(new Point(face.x, face.y)) && boundingRect.contains(new Point(face.x + face.width, face.y + face.height)) && boundingRect.contains(new Point(face.x + face.width, face.y)) && boundingRect.contains(new Point(face.x, face.y + face.height))) {
                    personContour.add(i);
                }
            }
            int identificationCardIndex = -1;
            double identificationCardArea = Double.MAX_VALUE;
            for (Integer i : personContour) {
                // 轮廓面积
                double calcArea = Imgproc.contourArea(contours.get(i));
                // 轮廓的最外外接矩形
                Rect mArea = Imgproc.boundingRect(contours.get(i));
                double rectArea = mArea.width * mArea.height;
                // 抛除与外接矩形面积误差大的轮廓
                if (Math.abs(calcArea - rectArea) < rectArea * 0.2d) {
                    if (calcArea < identificationCardArea) {
                        identificationCardIndex = i;
                        identificationCardArea = calcArea;
                    }
                }
            }
            // When no candidate passes, the largest contour in the whole image is used instead,
            // even if it does not surround the face.
            if (identificationCardIndex == -1) {
                identificationCardIndex = 0;
                // 最大轮廓面积
                double maxArea = Imgproc.contourArea(contours.get(identificationCardIndex));
                for (int i = 0; i < contours.size(); i++) {
                    double calcArea = Imgproc.contourArea(contours.get(i));
                    if (calcArea > maxArea) {
                        identificationCardIndex = i;
                        maxArea = calcArea;
                    }
                }
            }
            // 最小面积轮廓（身份证）
            MatOfPoint contour = contours.get(identificationCardIndex);
            // approxPolyDP below uses the face height as epsilon, so bumps in the outline smaller
            // than the face height are smoothed away. Any fit other than four vertices returns
            // null.
            MatOfPoint2f temp3 = new MatOfPoint2f(contour.toArray());
            MatOfPoint2f approxCurve = new MatOfPoint2f();
            // 多边形拟合
            Imgproc.approxPolyDP(temp3, approxCurve, face.height, true);
            // 轮廓的顶点数
            List<Point> lis = approxCurve.toList();
            if(lis.size() != 4){
                return null;
            }
            double p0p1 = distantBetween2Point(lis.get(0), lis.get(1));
            double p1p2 = distantBetween2Point(lis.get(1), lis.get(2));
            double p2p3 = distantBetween2Point(lis.get(2), lis.get(3));
            double p3p0 = distantBetween2Point(lis.get(3), lis.get(0));
            boolean flag = false;
            // Opposite sides must differ by less than half the face height. face.height / 2 is
            // integer division, so a 125-pixel face gives a 62-pixel tolerance.
            if (Math.abs(p0p1 - p2p3) < (face.height / 2) && Math.abs(p1p2 - p3p0) < (face.height / 2)) {
                flag = true;
            }
            if (lis.size() != 4 || !flag) {
                return null;
            }
            // 顶点排序 -》 按x坐标排序
            List<Point> sortBefore = new ArrayList<>();
            List<Point> sortedList  = sortByX(lis);
            // After sorting by x, the two leftmost points are ordered top then bottom by y, and
            // the two rightmost bottom then top. This gives a loop of top-left, bottom-left,
            // bottom-right, top-right that matches the target corners built below.
            if(sortedList.get(0).y <= sortedList.get(1).y) {
                // 左上角 左下角
                sortBefore.add(sortedList.get(0));
                sortBefore.add(sortedList.get(1));
            } else {
                // 左上角 左下角
                sortBefore.add(sortedList.get(1));
                sortBefore.add(sortedList.get(0));
            }
            if(sortedList.get(2).y < sortedList.get(3).y) {
                // 右下角 右上角
                sortBefore.add(sortedList.get(3));
                sortBefore.add(sortedList.get(2));
            } else {
                // 右下角 右上角
                sortBefore.add(sortedList.get(2));
                sortBefore.add(sortedList.get(3));
            }
            System.out.println("------------------------------------------------");
            for(Point point : sortBefore ){
                System.out.println(point);
            }
            System.out.println("------------------------------------------------");
            for (int i = 0; i < sortBefore.size(); i++) {
                // Lines and vertex circles are drawn onto src itself, not a copy, so the caller's
                // Mat is changed and these marks appear in the warped result.
                Imgproc.line(src, sortBefore.get(i), sortBefore.get((i + 1) % 4), new Scalar(255, 0, 0), 3);
            }
            // 画轮廓顶点 用于调试
            Point[] contourPoints = approxCurve.toArray();
            // 绘制轮廓顶点
            for(Point p : contourPoints) {
                Imgproc.circle(src, p, 5, new Scalar(255, 0, 0), 3);
            }
            // 建立身份证四角点（目标点）
            List<Point> topPoint = new ArrayList<>();
            // The target corners follow the same loop order as sortBefore and map the card onto
            // the template's width and height. Because perspectiveImg keeps src's size, the card
            // fills only the top-left template-sized region of the output.
            topPoint.add(new Point(0, 0));
            topPoint.add(new Point(0, target.height()));
            topPoint.add(new Point(target.width(), target.height()));
            topPoint.add(new Point(target.width(), 0));
            // 透视
            return perspectiveImg(src, sortBefore, topPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检测人脸
     * @param src 原图
     * @param face 人脸检测 xml 文件地址
     * @return 检测到的人脸框
     */
    public static Rect detectFace(Mat src, String face) {
        // The cascade is loaded from the given file path on every call. detectMultiScale uses a
        // scale step of 1.1 and needs 4 neighbouring hits. It reports only faces between 120x120
        // and 250x250 pixels, so faces outside that range give null.
        Mat temp0 = src.clone();
        CascadeClassifier faceDetector = new CascadeClassifier(face);
        MatOfRect faceDetections = new MatOfRect();
        faceDetector.detectMultiScale(temp0, faceDetections, 1.1f,4,0,new Size(120,120),new Size(250,250));
        Rect[] facesArray = faceDetections.toArray();
        if (facesArray.length > 0) {
            // Only the first detection is returned. The rectangle is drawn on the clone, so src is
            // left unchanged.
            Rect rect = facesArray[0];
            Imgproc.rectangle(temp0, new Point(rect.x, rect.y), new Point(rect.x + rect.width, rect.y + rect.height), new Scalar(0, 255, 0));
            return rect;
        } else {
            faceDetections.release();
            return null;
        }
    }

    /**
     * 计算两点间距离
     * @param p0 点位坐标1
     * @param p1 点位坐标2
     * @return 两点间的距离
     */
    public static double distantBetween2Point(Point p0,Point p1) {
        // Euclidean distance; for example, (0,0) and (3,4) give 5.
        return Math.sqrt( (p1.y-p0.y) * (p1.y-p0.y) + (p1.x-p0.x) * (p1.x-p0.x) );
    }

    /**
     * 透视
     * @param src 原图
     * @param sourceCoord 图像原四角点坐标信息
     * @param targetCoord 图像目标四角点坐标信息
     * @return 变换后的图片
     */
    public static Mat perspectiveImg(Mat src, List<Point> sourceCoord, List<Point> targetCoord) {
        // The two point lists must have the same size and the same corner order. With exactly four
        // pairs, RANSAC (10-pixel threshold, up to 2000 iterations, 0.955 confidence) has no spare
        // points and solves the homography from all four.
        Mat temp = src.clone();
        MatOfPoint2f srcPoint = new MatOfPoint2f();
        srcPoint.fromList(sourceCoord);
        MatOfPoint2f dstPoint = new MatOfPoint2f();
        dstPoint.fromList(targetCoord);
        Mat mask = new Mat();
        Mat m = Calib3d.findHomography(srcPoint, dstPoint, Calib3d.RANSAC, 10, mask, 2000, 0.955);
        // The output keeps src's size and type, so anything mapped beyond those bounds is cropped.
        Imgproc.warpPerspective(temp,temp,m,new Mat(new Size(temp.cols(),temp.rows()),temp.type()).size());
        srcPoint.release();
        dstPoint.release();
        mask.release();
        m.release();
        return temp;
    }

    /**
     * 按点位坐标 X 排序
     * @param list 待排序的点列表
     * @return 排序后的点位列表
     */
    public static List sortByX(List<Point> list){
        // Sorts the passed list in place and returns that same list, ascending by x and then by y
        // when x is equal. The raw List return type lets cutIdcard assign the result to
        // List<Point> without a cast.
        Collections.sort(list, new Comparator<Point>() {
            @Override
            public int compare(Point p0, Point p1) {
                if(p0.x>p1.x){
                    return 1;
                }else if(p0.x==p1.x){
                    if(p0.y>p1.y){
                        return 1;
                    }else if(p0.y==p1.y){
                        return 0;
                    }else{
                        return -1;
                    }
                }else{
                    return -1;
                }
            }
        });
        return list;
    }
}
