package de.norsalin.neoreadersdk;

public final class R
{
  public static final class attr
  {
    public static final int aztec = 2130772070;
    public static final int cameratype = 2130772063;
    public static final int debugoverlay = 2130772064;
    public static final int datamatrix = 2130772068;
    public static final int decoders = 2130772066;
    public static final int flash = 2130772065;
    public static final int one_dimensional = 2130772067;
    public static final int pdf417 = 2130772071;
    public static final int qr = 2130772069;
    public static final int logo_gravity = 2130772060;
    public static final int logo_marginBottom = 2130772059;
    public static final int logo_marginLeft = 2130772056;
    public static final int logo_marginRight = 2130772057;
    public static final int logo_marginTop = 2130772058;
    public static final int resolution = 2130772061;
    public static final int scaletype = 2130772062;
  }
  
  public static final class id
  {
    public static final int aspect = 2131165233;
    public static final int bottom = 2131165217;
    public static final int center = 2131165220;
    public static final int crop = 2131165234;
    public static final int front = 2131165237;
    public static final int full = 2131165235;
    public static final int left = 2131165188;
    public static final int none = 2131165193;
    public static final int right = 2131165189;
    public static final int top = 2131165219;
    public static final int high = 2131165230;
    public static final int low = 2131165231;
    public static final int medium = 2131165232;
    public static final int back = 2131165236;
    public static final int aztec = 2131165238;
    public static final int datamatrix = 2131165239;
    public static final int one_dimensional = 2131165240;
    public static final int pdf417 = 2131165241;
    public static final int qr = 2131165242;
  }
  
  public static final class styleable
  {
    public static final int ViewfinderView_logo_marginLeft = 0;
    public static final int ViewfinderView_logo_marginRight = 1;
    public static final int ViewfinderView_logo_marginTop = 2;
    public static final int ViewfinderView_logo_marginBottom = 3;
    public static final int ViewfinderView_logo_gravity = 4;
    public static final int ViewfinderView_resolution = 5;
    public static final int ViewfinderView_scaletype = 6;
    public static final int ViewfinderView_cameratype = 7;
    public static final int ViewfinderView_debugoverlay = 8;
    public static final int ViewfinderView_flash = 9;
    public static final int ViewfinderView_decoders = 10;
    public static final int ViewfinderView_one_dimensional = 11;
    public static final int ViewfinderView_datamatrix = 12;
    public static final int ViewfinderView_qr = 13;
    public static final int ViewfinderView_aztec = 14;
    public static final int ViewfinderView_pdf417 = 15;
    public static final int[] ViewfinderView = { 2130772056, 2130772057, 2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071 };
  }
}
