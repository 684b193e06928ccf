/*
 * Holds the drawing parameters for a watermark (size, fill color, font, rotation, opacity, spacing
 * and line wrapping) as plain properties. getDefaultSetting provides a ready-made set, and both
 * Watermark and ViewFileBean carry an instance.
 */
package com.ralvalor.filetransfer.bean;

public class WatermarkSetting {

    /*          水印整体宽高
                水印填充色*/
    private int height;
    /**
     * A color string; the default uses the rgba( r, g, b, a ) form.
     */
    private String fillstyle;
    private String font;
    private float rotate;
    private float opacity;
    private int waterMarkHeight;
    private int waterMarkWidth;
    /**
     * The field is spelled inerSpace, so its accessors are getInerSpace and setInerSpace; keep
     * that spelling wherever the property is matched by name.
     */
    private int inerSpace;
    private boolean innerWrapLine;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFillstyle() {
        return fillstyle;
    }

    public void setFillstyle(String fillstyle) {
        this.fillstyle = fillstyle;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public int getWaterMarkHeight() {
        return waterMarkHeight;
    }

    public void setWaterMarkHeight(int waterMarkHeight) {
        this.waterMarkHeight = waterMarkHeight;
    }

    public int getWaterMarkWidth() {
        return waterMarkWidth;
    }

    public void setWaterMarkWidth(int waterMarkWidth) {
        this.waterMarkWidth = waterMarkWidth;
    }

    public int getInerSpace() {
        return inerSpace;
    }

    public void setInerSpace(int inerSpace) {
        this.inerSpace = inerSpace;
    }

    public boolean isInnerWrapLine() {
        return innerWrapLine;
    }

    public void setInnerWrapLine(boolean innerWrapLine) {
        this.innerWrapLine = innerWrapLine;
    }

    /**
     * Builds a new instance on each call, so callers can change the result freely. It sets an rgba
     * fill with alpha 0.6, opacity 0.6, a 40px font string, height 200, a mark 195 wide and 170
     * high, spacing 20, no wrapping and rotate -0.78539.
     */
    public static WatermarkSetting getDefaultSetting() {
        WatermarkSetting watermarkSetting = new WatermarkSetting();
        watermarkSetting.setFillstyle("rgba( 192, 192, 192, 0.6 )");
        watermarkSetting.setHeight(200);
        watermarkSetting.setFont("normal 40px 微软雅黑");
        watermarkSetting.setInerSpace(20);
        watermarkSetting.setInnerWrapLine(false);
        watermarkSetting.setOpacity(0.6f);
        watermarkSetting.setRotate(-0.78539f);
        watermarkSetting.setWaterMarkHeight(170);
        watermarkSetting.setWaterMarkWidth(195);
        return watermarkSetting;
    }
}
