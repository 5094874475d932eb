/*
 * Represents one drawable planet: it decodes a main and a core bitmap from resources, keeps a
 * Matrix that places and scales the main bitmap, and answers hit tests against the bitmap's bounds
 * mapped through that matrix. reset clears the matrix and moves the image to its start offset, and
 * postTranslate, postScale and postConcat then append further transforms. A separate animation
 * matrix is copied from the main one by prepareAnimScal and scaled around the main image's center
 * by postAnimScal. Equality and hashing use the name alone.
 */
package com.solmetro.planet.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.solmetro.planet.utils.DensityUtil;

/**
 * 代表一个星球，包含这个星球的一些基本数据，方便与处理
 */
public class ImageInfo {
    
    
    private Bitmap mBmp;    //图片
    private Bitmap mBmpCore;     //图片
    
    /**
     * Resource id kept alongside the decoded mBmpCore, exposed through getBmpCoreId.
     */
    private int mBmpCoreId;  
    
    private int mLargeBmpId;
    
    private Matrix mMatrix; //用于图片的平移、缩放的变换
    /**
     * Stays null until prepareAnimScal runs, so getAnimMatrix returns null before that.
     */
    private Matrix mAnimMatrix;
    private String mName;
    private float mStartX;
    private float mStartY;
    
    private String mDescriptionPath;
    
    private Context mContext;

    
    
    
    
    public String getName() {
        return mName;
    }

    public String getDescriptionPath() {
        return mDescriptionPath;
    }

    public int getLargeBmpId() {
        return mLargeBmpId;
    }

    public Bitmap getBmp() {
        return mBmp;
    }
    
    public Bitmap getBmpCore() {
        return mBmpCore;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * @param context
     * @param name 
     * @param bmpId 代表图片资源的id
     * @param descriptionPath 
     */
    public ImageInfo(Context context, String name, int bmpId,int largeBmpId,int bmpCoreId ,String descriptionPath) {
        // Delegates with a start offset of 0,0, so reset leaves such an image at the origin.
        this(context, name, bmpId,largeBmpId, bmpCoreId,0,0, descriptionPath);
    }
    
    /**
     * @param context
     * @param name 
     * @param imgId 代表图片资源的id
     * @param startX 
     * @param startY
     * @param descriptionPath 
     */
    public ImageInfo(Context context,String name, int imgId, int largeBmpId,int bmpCoreId, float startX, float startY, String descriptionPath) {
        this.mBmpCoreId = bmpCoreId;
        this.mLargeBmpId = largeBmpId;
        this.mContext = context;
        mBmp = BitmapFactory.decodeResource(context.getResources(), imgId);
        // Only mBmp is checked below, so mBmpCore is null when BitmapFactory cannot decode this
        // resource.
        mBmpCore = BitmapFactory.decodeResource(context.getResources(), bmpCoreId);
        if(mBmp==null){
            throw new IllegalArgumentException("the img resource is broken or it is not an image.");
        }
        // The matrix starts as identity; the start offset takes effect only once reset runs.
        mMatrix = new Matrix();
        // The (int) cast drops any fraction before conversion, so 12.7 dip is treated as 12.
        mStartX = DensityUtil.dipToPixel((int)startX);
        mStartY = DensityUtil.dipToPixel((int)startY);
        this.mDescriptionPath = descriptionPath;
        this.mName = name;
    }
    
    public void postConcat(Matrix matrix) {
        mMatrix.postConcat(matrix);
    }

    /**
     * 重置变换矩阵
     */
    public void reset(){
        // Clearing first discards every earlier translate, scale or concat, so each call returns
        // the image to exactly its start offset.
        mMatrix.reset();
        postTranslate(mStartX,mStartY);
    }
    
    public Matrix getMatrix() {
        return mMatrix;
    }
    
    public void postTranslate(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
    }
    
    /**
     * Scales uniformly by sx around (centerX, centerY).
     */
    public void postScale(float sx, float centerX, float centerY) {
        // Post-multiplied, so it applies after the transforms already in the matrix; for example
        // sx 2 around (100,100) moves a point at (150,100) to (200,100).
        mMatrix.postScale(sx, sx, centerX, centerY);
    }
    
    
    /**
     * return the anim matrix
     *@return
     */
    public Matrix getAnimMatrix() {
        return mAnimMatrix;
    }
    
    /** 
     * prepare the anim scal op
     */
    public void prepareAnimScal(){
        // Copies mMatrix so animation scaling leaves the main matrix untouched; it must run before
        // postAnimScal, which otherwise calls postScale on a null matrix.
        this.mAnimMatrix = new Matrix(mMatrix); 
    }
    
    /**
     * 对锚点的缩放
     * @param ds
     */
    public void postAnimScal(float ds){
        // The anchor is the bitmap's center under mMatrix, not under mAnimMatrix, so repeated
        // calls all scale around the same point while mMatrix is unchanged.
        this.mAnimMatrix.postScale(ds,ds,getCenterX(),getCenterY());
    }
    
    /**
     * 获取元素的中心点
     * @return
     */
    private float getCenterX(){
        RectF rect = mapedRectF();
        return rect.centerX();
    }
    
    /**
     * get the center y of being mapped rect
     * @return
     */
    private float getCenterY(){
        RectF rect = mapedRectF();
        return rect.centerY();
    }
    
    
    /**
     * 判断点是否落在当前图片的范围内
     *@param x
     *@param y
     *@return
     */
    public boolean isThisRect(float x,float y){
        RectF rect = mapedRectF();
        return rect.contains(x, y);
    }
    
    private RectF mapedRectF(){
        // Starts from the bitmap's own bounds at the origin and maps them through mMatrix; a
        // 100x100 bitmap translated by (50,20) with no scale maps to (50,20,150,120), centered at
        // (100,70).
        RectF rect = new RectF(0, 0, mBmp.getWidth(), mBmp.getHeight());
        mMatrix.mapRect(rect);
        return rect;
    }
    
    /**
     * get the image rectF 
     * @return
     */
    public RectF getCurrentImageRectF(){
        return mapedRectF();
    }

    /**
     * @return the mBmpCoreId
     */
    public int getBmpCoreId() {
        return mBmpCoreId;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ImageInfo){
            // Two instances with the same name are equal even when their bitmaps or matrices
            // differ; a null name throws NullPointerException here and in hashCode.
            return ((ImageInfo)o).getName().equals(mName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }
    
    
    
}
