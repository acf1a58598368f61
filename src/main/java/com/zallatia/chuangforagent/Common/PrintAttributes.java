/*
 * Collects ESC/POS-style printer commands as public static final byte arrays, built from the
 * single-byte control codes declared first; nothing here sends them. Some arrays are complete
 * commands, while others stop after the command prefix and need the caller to append parameter
 * bytes before writing them to the printer. WPX_INSTRUCTIONS gathers many of the named arrays into
 * one table by reference. The items and byteCommands arrays pair a display label with a command at
 * the same index. final fixes only each array reference, so a write to any element changes that
 * command for every later user of the array.
 */
package com.zallatia.chuangforagent.Common;

/**
 * 基本的打印参数属性
 *
 */

public final class PrintAttributes {

    //baisc data
    public static final byte OFF= 0x00;
    /**
     * These are single parameter values for the n byte of the two-state and small-range commands
     * below. OFF/ZORE and ON/ONE are equal, so either name yields the same byte; FOUR also equals
     * EOT.
     */
    public static final byte ON= 0x01;
    public static final byte ZORE= 0x00;
    public static final byte ONE= 0x01;
    public static final byte TWO= 0x02;
    public static final byte THREE= 0x03;
    public static final byte FOUR= 0x04;

    //控制符
    public static final byte EOT=0x04;
    public static final byte ENQ=0x05;
    public static final byte STX=0x02;
    /**
     * In ESC/POS, DLE starts the real-time command family, for example DLE followed by EOT and a
     * status selector.
     */
    public static final byte	CAN		= 0x18;
    public static final byte	DLE		= 0x10;

    /**
     * LF prints whatever is buffered and advances one line, which is why INSTRUCTIONS_LF is a
     * one-byte command of its own.
     */
    public static final byte	LF		= 0x0A;
    public static final byte	CR		= 0x0D;
    /**
     * HT moves to the next tab stop, and those stops are the ones set by the ESC D arrays such as
     * LOCATION.
     */
    public static final byte    HT      = 0x09;

    /**
     * ESC, FS and GS are the three prefixes that begin the multi-byte command arrays in this
     * class.
     */
    public static final byte	ESC		= 0x1B;
    public static final byte	FS		= 0x1C;
    public static final byte	GS		= 0x1D;
    public static final byte	US		= 0x1F;
    public static final byte	CLR		= 0x0C;




    //------------------整缺箱所有指令---------------------
    public static final byte[] INSTRUCTIONS_LF = {LF};
    //右间距
    public static final byte[] INSTRUCTIONS_ESC_RIGHT_SPACING = {ESC, 0x20};
    //加粗模式
    public static final byte[] INSTRUCTIONS_ESC_MODEL_B_OFF = {ESC, (byte)0x21, 0x00};
    /**
     * ESC ! n sets the whole print-mode byte in one go, with 0x08 for emphasis, 0x10 for double
     * height, 0x20 for double width and 0x80 for underline. Each ON array sets one bit and every
     * OFF array sends 0x00, so sending a second ON array replaces the first instead of adding to
     * it.
     */
    public static final byte[] INSTRUCTIONS_ESC_MODEL_B_ON = {ESC,  0x21, 0x08};
    //字体高度放大
    public static final byte[] INSTRUCTIONS_ESC_MODEL_H_OFF = {ESC, 0x21, 0x00};
    /**
     * To get two modes at once, OR their bits into one ESC ! command. For example, bold plus
     * double height is 0x08 | 0x10 = 0x18.
     */
    public static final byte[] INSTRUCTIONS_ESC_MODEL_H_ON = {ESC, 0x21,  0x10};
    //字体宽度放大
    public static final byte[] INSTRUCTIONS_ESC_MODEL_W_OFF = {ESC, 0x21,  0x00};
    public static final byte[] INSTRUCTIONS_ESC_MODEL_W_ON = {ESC, 0x21, 0x20};
    //下划线
    public static final byte[] INSTRUCTIONS_ESC_MODEL_U_OFF = {ESC,0x21,  0x00};
    /**
     * The (byte) cast is needed because 0x80 is above 127. It is stored as -128 but keeps the same
     * bit pattern on the wire.
     */
    public static final byte[] INSTRUCTIONS_ESC_MODEL_U_ON = {ESC,  0x21, (byte)0x80};
    //设置绝对打印位置
    public static final byte[] INSTRUCTIONS_ESC_ABSOLUTE_POSITION = {ESC,0x24};

    //8点阵图形打印
    // 	nL + nH × 256（变量参数）表示的打印点的范围为 0~511。
    //	m =0 和 m = 1，打印 8 点;m = 32 和 m = 33，打印 24 点。且当 m = 0 或 32 时，为单密度；当 m = 1 和 33 时，为双密度。
    public static final byte[] INSTRUCTIONS_ESC_MODEL_BITMAP_8_FLOAT = {ESC,0x2A,0x00};
    /**
     * After these three bytes the caller appends nL and nH, where the column count is nL + nH*256,
     * and then the dot data. For 300 columns, nL = 44 and nH = 1.
     */
    public static final byte[] INSTRUCTIONS_ESC_MODEL_BITMAP_8_DOUBLE = {ESC,0x2A,0x01};
    //24点阵图形打印
    public static final byte[] INSTRUCTIONS_ESC_MODEL_BITMAP_24_FLOAT = {ESC,0x2A,0x20};
    /**
     * In 24-dot mode each column takes three data bytes, so 200 columns means nL = 200, nH = 0 and
     * 600 data bytes.
     */
    public static final byte[] INSTRUCTIONS_ESC_MODEL_BITMAP_24_DOUBLE = {ESC,0x2A,0x21};
    //下划线打印
    public static final byte[] INSTRUCTIONS_ESC_U_OFF= {ESC, 0x2D,0x00};
    /**
     * ESC - n turns underline off with 0 and sets its thickness with 1 or 2.
     */
    public static final byte[] INSTRUCTIONS_ESC_U_ON_ONE= {ESC, 0x2D, 0x01};
    public static final byte[] INSTRUCTIONS_ESC_U_ON_TWO= {ESC, 0x2D, 0x02};

    //设置为标准行间距(1/6 英寸)
    public static final byte[] INSTRUCTIONS_ESC_STANDARD_SPACING = {ESC , 0x32};
    //用户设置行间距
    public static final byte[] INSTRUCTIONS_ESC_STANDARD_SPACING_CUSTOM = {ESC , 0x33};
    //初始化打印机
    public static final byte[] INSTRUCTIONS_ESC_INIT = {ESC, 0x40};

    //字体加粗
    public static final byte[] INSTRUCTIONS_ESC_B_OFF = {ESC, 0x45, 0x00};
    /**
     * The same three bytes appear again as ESC_CANCEL_BOLD, IS_BLOD and IS_NOT_BLOD, so these
     * names send identical commands.
     */
    public static final byte[] INSTRUCTIONS_ESC_B_ON = {ESC, 0x45, 0x01};
    //单字节符号90度旋转单双数
    public static final byte[] INSTRUCTIONS_ESC_ROTATION_OFF = {ESC, 0x56, 0x00};
    /**
     * byteCommands builds the same sequences with the char literal 'V', which is 0x56.
     */
    public static final byte[] INSTRUCTIONS_ESC_ROTATION_ON = {ESC, 0x56, 0x01};
    //非标准行间距纸运动
    public static final byte[] INSTRUCTIONS_ESC_PAPER = {ESC,0x4A};
    //非标准行间距打印 2*(x-1) 0x40=64
    public static final byte[] INSTRUCTIONS_ESC_PAPER_PRINT = {ESC,0x4A,0x40};



    //设置对齐模式 左对齐
    public static final byte[] INSTRUCTIONS_ESC_ALIGN_LEFT = {ESC, 0x61,0X00};
    //设置对齐模式 居中对齐
    public static final byte[] INSTRUCTIONS_ESC_ALIGN_CENTER = {ESC, 0x61, 0x01};
    //设置对齐模式 右对齐
    public static final byte[] INSTRUCTIONS_ESC_ALIGN_RIGHT = {ESC, 0x61, 0x02};

    //进纸n行指令
    public static final byte[] INSTRUCTIONS_ESC_PRINT_PAPER = {ESC, 0x64};
    //黑白反显
    public static final byte[] INSTRUCTIONS_ESC_REVERSE_OFF = {ESC,(byte)0x7B,0x00};
    /**
     * byteCommands writes this prefix as the char '{', which is 0x7B, so its entries send the same
     * bytes as these two arrays.
     */
    public static final byte[] INSTRUCTIONS_ESC_REVERSE_ON = {ESC,(byte)0x7B,  0x01};



    /**
     * 走纸到半切纸刀（全宽）位置
     * 该指令 将撕纸位置标记为从打印头偏移 n 较2(距离)，并将该位置与半切纸刀对齐 必须全宽
     */
    @Deprecated
    public static final byte[] INSTRUCTIONS_ESC_HALF_CUTTING = {ESC, 0x6D};
    /**
     * 停止到撕纸位置（全切纸刀）位置
     * 该指令 将撕纸位置标记为从打印头偏移 n 较2(距离)，并将该位置与全切纸刀对齐 必须全宽
     */
    @Deprecated
    public static final byte[] INSTRUCTIONS_ESC_FILL_CUTTING = {ESC, 0x69};

    /**
     * 向后走纸
     * 向后走纸 n 较 2(距离) 指令必须全宽
     */
    public static final byte[] INSTRUCTIONS_ESC_BACK_PAPER = {ESC, 0x6A};

    /**
     * ESC \ takes nL nH as a signed 16-bit offset from the current position. A move of -10 is
     * 65526, so nL = 0xF6 and nH = 0xFF.
     */
    public static final byte[] INSTRUCTIONS_ESC_RELATIVE_POSITION = {ESC,0x5C};

    //获取打印机状态
    public static final byte[] INSTRUCTIONS_ESC_PAPER_STATU = {ESC,0x76};

    //打开钱箱指令
    public static final byte[] INSTRUCTIONS_ESC_OPEN_BOX= {ESC, 0x70,0x00,0x00,0x00};
    /**
     * Uses the same ESC 0x70 prefix as INSTRUCTIONS_ESC_OPEN_BOX, but is followed by one parameter
     * byte rather than three.
     */
    public static final byte[] INSTRUCTIONS_ESC_GO_TO_MARK = {ESC, 0x70,0x0C};




    //------------------GS----------------------------
    //字符大小
    public static final byte[] INSTRUCTIONS_GS_CHARACTER_SIZE = {GS,0x21,};
    /**
     * Prefix only: the trailing comma adds no element, so the array holds two bytes and the caller
     * appends the size byte n.
     */
    public static final byte[] INSTRUCTIONS_GS_CHARACTER_SIZE_DEFUALT = {GS,0x21, 0x00};
    /**
     * GS ! n keeps the width factor minus one in the high nibble and the height factor minus one
     * in the low nibble. So 0x10 doubles width, 0x01 doubles height, and triple width with double
     * height is (2 << 4) | 1 = 0x21.
     */
    public static final byte[] INSTRUCTIONS_GS_CHARACTER_DOUBLE_W = {GS, 0x21, 0x10};
    public static final byte[] INSTRUCTIONS_GS_CHARACTER_DOUBLE_H = {GS, 0x21, 0x01};
    public static final byte[] INSTRUCTIONS_GS_CHARACTER_DOUBLE_SIZE = {GS, 0x21, 0x11};

    //颜色
    public static final byte[] INSTRUCTIONS_GS_MODEL_COLOR_OFF = {GS,0x70,0x42,0x00};
    public static final byte[] INSTRUCTIONS_GS_MODEL_COLOR_ON = {GS,0x70,0x42,0x01};

    //从原始位置执行完左侧空白称动作
    public static final byte[] INSTRUCTIONS_GS_LEFT_BLANK = {GS,0x4C};
    //选择打印2行
    public static final byte[] INSTRUCTIONS_GS_PRINT2LINE_DEL = {GS, 0x54,0x00};
    public static final byte[] INSTRUCTIONS_GS_PRINT2LINE_PRINT = {GS, 0x54, 0x01};

    //整纸切纸
    @Deprecated
    public static final byte[] INSTRUCTIONS_GS_MODEL_CUTTING= {GS,0x56,0x00};
    //进纸并切纸
    @Deprecated
    public static final byte[] INSTRUCTIONS_GS_MODEL_CUTTING_PAPER= {GS,0x56,0x42};

    //设置打印区域宽度
    public static final byte[] INSTRUCTIONS_GS_PRINT_WIDTH = {GS, 0x57};

    //位图打印
    public static final byte[] INSTRUCTIONS_GS_PRINT_BITMAP= {GS,0x76,0x30,0x00};
    //倍宽度
    public static final byte[] INSTRUCTIONS_GS_PRINT_BITMAP_DOUBLE_WIDTH= {GS,0x76,0x30,0x01};
    //倍高度
    public static final byte[] INSTRUCTIONS_GS_PRINT_BITMAP_DOUBLE_HEIGHT= {GS,0x76,0x30,0x02};
    //四倍大小
    public static final byte[] INSTRUCTIONS_GS_PRINT_BITMAP_FOUR_SIZE= {GS,0x76,0x30,0x03};

   // 标识打印机 a=1 则回格“55H” a=2 则返回打印机字符 a=3 则返回的打印机件类型?
    public static final byte[] INSTRUCTIONS_GS_PRINTER_ID_2_PRINTER= {GS,0x57,0x01};
    public static final byte[] INSTRUCTIONS_GS_PRINTER_ID_2_ID= {GS,0x57,0x02};
    public static final byte[] INSTRUCTIONS_GS_PRINTER_ID_2_DEVICE= {GS,0x57,0x03};

    /**
     * 传送状态到主机 n=1 则打印机传送状态 n=2 打印机断线是状态 n=3打印机错误状态 n=4 传送纸张传感器状态
     * （此三种实时传送） 注意若要即时传送则需要打开GS,0x61,255*(0x01 0x02 0x04 0x08)
     */
    public static final byte[] INSTRUCTIONS_GS_RETURN_STATE= {GS,0x57,0x01};

    //选择条码高度（默认162 5mm）
    public static final byte[] INSTRUCTIONS_GS_CODE_HEIGHT = {GS, 0x68};
    /**
     * 0xa2 is 162, which is above 127, so the cast stores it as -94 while the printer still reads
     * the unsigned value 162 as the bar height.
     */
    public static final byte[] INSTRUCTIONS_GS_CODE_HEIGHT_DEFAULT = {GS, 0x68, (byte)0xa2};
    //选择条码字符打印位置
    public static final byte[] INSTRUCTIONS_GS_CODE_CHARACTER_LOCATION_NONE = {GS, 0x48,0x00};
    /**
     * GS H n places the human-readable barcode text: 0 none, 1 above, 2 below, 3 both, matching
     * the order of these four arrays.
     */
    public static final byte[] INSTRUCTIONS_GS_CODE_CHARACTER_LOCATION_UP = {GS, 0x48,0x01};
    public static final byte[] INSTRUCTIONS_GS_CODE_CHARACTER_LOCATION_DOWN = {GS, 0x48,0x02};
    public static final byte[] INSTRUCTIONS_GS_CODE_CHARACTER_LOCATION_BOTH= {GS, 0x48,0x03};
    //选择条码宽度指令 注意 x 一维 为1~6 2维为3~4
    public static final byte[] INSTRUCTIONS_GS_CODE_WIDTH_TWO= {GS, 0x77,0x02};
    public static final byte[] INSTRUCTIONS_GS_CODE_WIDTH_THREE= {GS, 0x77,0x03};
    public static final byte[] INSTRUCTIONS_GS_CODE_WIDTH_FOUR= {GS, 0x77,0x04};
    /**
     * This is the same array object as INSTRUCTIONS_GS_CODE_WIDTH_THREE, not a copy, so a change
     * to either shows in both.
     */
    public static final byte[] INSTRUCTIONS_GS_CODE_WIDTH_DEFAULT = INSTRUCTIONS_GS_CODE_WIDTH_THREE;

    //条码打印
    public static final byte[] INSTRUCTIONS_GS_PRINT_CODE= {GS, 0x6B,0x04};
    /**
     * In ESC/POS, GS k with m = 4 uses the form whose barcode data ends at a NUL byte. The char
     * literal '1' in PRINT_CODE2 is sent as 0x31.
     */
    public static final byte[] INSTRUCTIONS_GS_PRINT_CODE2= {GS, 0x6B,'1'};





    //--------------------------FS--------------
    public static final byte[] INSTRUCTIONS_FS_MODEL_DOUBLE_W_OFF= {FS, 0x21,0x00};
    /**
     * FS ! n is the ESC ! counterpart for Chinese character mode, with 0x04 for double width, 0x08
     * for double height and 0x80 for underline. It also replaces the whole mode byte, so these ON
     * arrays do not stack either.
     */
    public static final byte[] INSTRUCTIONS_FS_MODEL_DOUBLE_W_ON= {FS, 0x21,0x04};

    public static final byte[] INSTRUCTIONS_FS_MODEL_DOUBLE_H_OFF= {FS, 0x21,0x00};
    public static final byte[] INSTRUCTIONS_FS_MODEL_DOUBLE_H_ON= {FS, 0x21,0x08};

    public static final byte[] INSTRUCTIONS_FS_MODEL_U_OFF= {FS,0x21,0x00};
    /**
     * The (byte) cast is required for the same reason as the ESC ! underline value: 0x80 does not
     * fit a signed byte literal.
     */
    public static final byte[] INSTRUCTIONS_FS_MODEL_U_ON= {FS,0x21, (byte)0x80};

    //中文汉字模式下打印内码汉字
    public static final byte[] INSTRUCTIONS_FS_CHINESE_CHARACTER = {FS, 0x26};
    //取消汉字模式直接进入点阵单字节打印模式
    public static final byte[] INSTRUCTIONS_FS_UNDO_CHINESE_CHARACTER = {FS, 0x2E};

    /**
     * These mirror INSTRUCTIONS_ESC_U_* but use the FS prefix, which affects two-byte characters
     * instead of single-byte ones.
     */
    public static final byte[] INSTRUCTIONS_FS_U_OFF= {FS, 0x2D,0x00};
    public static final byte[] INSTRUCTIONS_FS_U_ON_ONE= {FS, 0x2D, 0x01};
    public static final byte[] INSTRUCTIONS_FS_U_ON_TWO= {FS, 0x2D, 0x02};

    //实际间距控制
    public static final byte[] INSTRUCTIONS_FS_CHARACTER_SPACING= {FS, 0x53};

    /**
     * The last byte is the on/off flag, 0x00 or 0x01, as with the other two-state commands.
     */
    public static final byte[] INSTRUCTIONS_FS_CHARACTER_FOUR_TIMES_OFF= {FS, 0x57,0x00};
    public static final byte[] INSTRUCTIONS_FS_CHARACTER_FOUR_TIMES_ON= {FS, 0x57,0x01};
    public static final byte[] INSTRUCTIONS_FS_ROTATE_NONE= {FS, 0x70, 0x00};
    public static final byte[] INSTRUCTIONS_FS_ROTATE_LEFT= {FS, 0x70, 0x01};
    public static final byte[] INSTRUCTIONS_FS_ROTATE_RIFHT= {FS, 0x70, 0x02};
    public static final byte[] INSTRUCTIONS_FS_ROTATE_LEFT_LEVLE= {FS, 0x70, 0x03};

    //中文返回指令 打印机连接状态
    public static final byte[] INSTRUCTIONS_FS_RETURN_PRINTER= {FS, 0x04,0x01};
    //中文返回指令 打印机未连接
    public static final byte[] INSTRUCTIONS_FS_RETURN_UNLINE= {FS, 0x04,0x02};
    //中文返回指令 错误状态
    public static final byte[] INSTRUCTIONS_FS_RETURN_ERROR= {FS, 0x04,0x03};
    //无纸状态码
    public static final byte[] INSTRUCTIONS_FS_RETURN_PAPER= {FS, 0x04,0x04};

    //请求重新启动打印机
    public static final byte[] INSTRUCTIONS_FS_REQUEST_2_RESTART= {FS, 0x05,0x01};
    //请求打印机清除错误
    public static final byte[] INSTRUCTIONS_FS_REQUEST_2_CLEAR= {FS, 0x05,0x02};
    //--------------------------------------




    public static final int PAGE_WIDTH = 384;
    /**
     * 384 is a multiple of 8, so a row of 384 one-bit pixels packs into exactly 48 bytes, the
     * width unit GS v 0 expects. 255 is the largest value one unsigned parameter byte can carry.
     */
    public static final int PAGE_HEIHGT = 255;

    /**
     * Holds references to the arrays above, not copies, so editing a listed array also changes
     * what this table yields. The raster bitmap entries are only four-byte prefixes, and their
     * size bytes and pixel data must follow.
     */
    public static final byte[][] WPX_INSTRUCTIONS = {
            INSTRUCTIONS_LF,
            INSTRUCTIONS_ESC_RIGHT_SPACING,

            INSTRUCTIONS_ESC_MODEL_B_OFF,
            INSTRUCTIONS_ESC_MODEL_B_ON,

            INSTRUCTIONS_ESC_MODEL_H_OFF,
            INSTRUCTIONS_ESC_MODEL_H_ON,

            INSTRUCTIONS_ESC_MODEL_W_OFF,
            INSTRUCTIONS_ESC_MODEL_W_ON,

            INSTRUCTIONS_ESC_MODEL_U_OFF,
            INSTRUCTIONS_ESC_MODEL_U_ON,

            INSTRUCTIONS_ESC_ABSOLUTE_POSITION,

            INSTRUCTIONS_ESC_RELATIVE_POSITION,

            INSTRUCTIONS_ESC_MODEL_BITMAP_8_FLOAT,
            INSTRUCTIONS_ESC_MODEL_BITMAP_8_DOUBLE,

            INSTRUCTIONS_ESC_MODEL_BITMAP_24_FLOAT,
            INSTRUCTIONS_ESC_MODEL_BITMAP_24_DOUBLE,

            INSTRUCTIONS_ESC_U_OFF,
            INSTRUCTIONS_ESC_U_ON_ONE,
            INSTRUCTIONS_ESC_U_ON_TWO,

            INSTRUCTIONS_ESC_STANDARD_SPACING,
            INSTRUCTIONS_ESC_STANDARD_SPACING_CUSTOM,

            INSTRUCTIONS_ESC_INIT,

            INSTRUCTIONS_ESC_B_OFF,
            INSTRUCTIONS_ESC_B_ON,

            INSTRUCTIONS_ESC_ROTATION_OFF,
            INSTRUCTIONS_ESC_ROTATION_ON,

            INSTRUCTIONS_ESC_PAPER,
            INSTRUCTIONS_ESC_PAPER_PRINT,

            INSTRUCTIONS_ESC_ALIGN_LEFT,
            INSTRUCTIONS_ESC_ALIGN_CENTER,
            INSTRUCTIONS_ESC_ALIGN_RIGHT,

            INSTRUCTIONS_ESC_REVERSE_OFF,
            INSTRUCTIONS_ESC_REVERSE_ON,

            INSTRUCTIONS_ESC_HALF_CUTTING,
            INSTRUCTIONS_ESC_FILL_CUTTING,
            INSTRUCTIONS_ESC_BACK_PAPER,

            INSTRUCTIONS_ESC_PAPER_STATU,

            INSTRUCTIONS_ESC_OPEN_BOX,
            INSTRUCTIONS_ESC_GO_TO_MARK,
            //////////////////////////////////////////
            INSTRUCTIONS_GS_CHARACTER_SIZE,
            INSTRUCTIONS_GS_MODEL_COLOR_OFF,
            INSTRUCTIONS_GS_MODEL_COLOR_ON,
            INSTRUCTIONS_GS_LEFT_BLANK,
            INSTRUCTIONS_GS_PRINT2LINE_DEL,
            INSTRUCTIONS_GS_PRINT2LINE_PRINT,
            INSTRUCTIONS_GS_MODEL_CUTTING,
            INSTRUCTIONS_GS_MODEL_CUTTING_PAPER,

            INSTRUCTIONS_GS_PRINT_WIDTH,
            INSTRUCTIONS_GS_PRINT_BITMAP,
            INSTRUCTIONS_GS_PRINT_BITMAP_DOUBLE_WIDTH ,
            INSTRUCTIONS_GS_PRINT_BITMAP_DOUBLE_HEIGHT ,
            INSTRUCTIONS_GS_PRINT_BITMAP_FOUR_SIZE,

            INSTRUCTIONS_GS_PRINTER_ID_2_PRINTER,
            INSTRUCTIONS_GS_PRINTER_ID_2_ID,
            INSTRUCTIONS_GS_PRINTER_ID_2_DEVICE,

            INSTRUCTIONS_GS_RETURN_STATE,
            INSTRUCTIONS_GS_CODE_HEIGHT,
            INSTRUCTIONS_GS_CODE_HEIGHT_DEFAULT,
            INSTRUCTIONS_GS_CODE_CHARACTER_LOCATION_NONE,
            INSTRUCTIONS_GS_CODE_CHARACTER_LOCATION_UP ,
            INSTRUCTIONS_GS_CODE_CHARACTER_LOCATION_DOWN ,
            INSTRUCTIONS_GS_CODE_CHARACTER_LOCATION_BOTH,
            INSTRUCTIONS_GS_CODE_WIDTH_TWO,
            INSTRUCTIONS_GS_CODE_WIDTH_DEFAULT,
            INSTRUCTIONS_GS_CODE_WIDTH_FOUR,
            INSTRUCTIONS_GS_CODE_WIDTH_DEFAULT ,
            INSTRUCTIONS_GS_PRINT_CODE,

            INSTRUCTIONS_FS_MODEL_DOUBLE_W_OFF,
            INSTRUCTIONS_FS_MODEL_DOUBLE_W_ON,

            INSTRUCTIONS_FS_MODEL_DOUBLE_H_OFF,
            INSTRUCTIONS_FS_MODEL_DOUBLE_H_ON,
            INSTRUCTIONS_FS_MODEL_U_OFF,
            INSTRUCTIONS_FS_MODEL_U_ON,

            INSTRUCTIONS_FS_CHINESE_CHARACTER,
            INSTRUCTIONS_FS_UNDO_CHINESE_CHARACTER,
            INSTRUCTIONS_FS_U_OFF,
            INSTRUCTIONS_FS_U_ON_ONE,
            INSTRUCTIONS_FS_U_ON_TWO,

            INSTRUCTIONS_FS_CHARACTER_SPACING,
            INSTRUCTIONS_FS_CHARACTER_FOUR_TIMES_OFF,
            INSTRUCTIONS_FS_CHARACTER_FOUR_TIMES_ON,
            INSTRUCTIONS_FS_ROTATE_NONE,
            INSTRUCTIONS_FS_ROTATE_LEFT,
            INSTRUCTIONS_FS_ROTATE_RIFHT,
            INSTRUCTIONS_FS_ROTATE_LEFT_LEVLE,
            INSTRUCTIONS_FS_RETURN_PRINTER,
            INSTRUCTIONS_FS_RETURN_UNLINE,
            INSTRUCTIONS_FS_RETURN_ERROR,
            INSTRUCTIONS_FS_RETURN_PAPER,
            INSTRUCTIONS_FS_REQUEST_2_RESTART,
            INSTRUCTIONS_FS_REQUEST_2_CLEAR,};




    /**
     * ESC D lists tab columns and ends the list with a 0 byte. LOCATION sets one stop at column 4,
     * ESC_HORIZONTAL_CENTERS sets stops at 20 and 28, and ESC_CANCLE_HORIZONTAL_CENTERS sends an
     * empty list to clear them.
     */
    public static final byte[] LOCATION = {
            (byte) 0x1B,
            0x44,
            (byte) 0x04,
            (byte) 0x00
    };
    //设置字体颜色默认为黑色 支持红色和黑色切换
    public static final byte[] ESC_FONT_COLOR_DEFAULT = {
            0x1B,//ESC,
            0x72,
            0x00
    };
    //字体放大（倍）
    public static final byte[] FS_FONT_ALIGN = {
            0x1C,     //FS,
            0x21,
            0x01,
            0x1B,     //ESC,
            0x21,
            0x01};       //doubleHeight,doubleWidth

    //字体对齐左
    public static final byte[] ESC_ALIGN_LEFT = {
            0x1B,//ESC,
            0x61,
            0x00
    };
    //字体对齐右
    public static final byte[] ESC_ALIGN_RIGHT = {
            0x1B,//ESC,
            0x61,
            0x02
    };
    //字体对齐中
    public static final byte[] ESC_ALIGN_CENTER = {
            0x1B,//ESC,
            0x61,
            0x01
    };
    //取消字体加粗
    public static final byte[] ESC_CANCEL_BOLD = {
            0x1B,//ESC,
            0x45,
            0x00
    };
    //水平定位
    public static final byte[] ESC_HORIZONTAL_CENTERS = {
            0x1B,
            0x44,
            20,
            28,
            0
    };
    //取消水平定位
    public static final byte[] ESC_CANCLE_HORIZONTAL_CENTERS = {
            0x1B,
            0x44,
            0x00
    };
    /**
     * These are the same three bytes as INSTRUCTIONS_ESC_PAPER_PRINT and the byteCommands entry
     * {ESC, 'J', '@'}, since 'J' is 0x4A and '@' is 0x40. ESC J prints the buffer and then feeds
     * 64 motion units.
     */
    public static final byte[] ESC_ENTER = {
            0x1B,
            0x4A,
            0x40,
    };
    //自检
    public static final byte[] PRINTE_TEST = {
            0x1D,              //GS
            0x28,
            0x41,
    };



    //打印行内容指令 根据unicode对应
    public static final byte[] UNICODE_TEXT = {
            0x00,0x50,//P
            0x00,0x72,//r
            0x00,0x69,//i
            0x00,0x6e,//n
            0x00,0x74,//t
            0x00,0x20,//
            0x00,0x20,//
            0x00,0x20,//
            0x00,0x4D,//M
            0x00,0x65,//e
            0x00,0x73,//s
            0x00,0x73,//s
            0x00,0x61,//a
            0x00,0x67,//g
            0x00,0x65
    };

    //对齐方式
    public static final byte[] GRAVITY_LEFT = {ESC, 0x61, 0x00};
    /**
     * The n byte is 0 for left, 1 for center and 2 for right, so RIGHT carries 0x02 even though it
     * is declared before CENTER. The same bytes exist as ESC_ALIGN_* and INSTRUCTIONS_ESC_ALIGN_*.
     */
    public static final byte[] GRAVITY_RIGHT = {ESC, 0x61, 0x02};
    public static final byte[] GRAVITY_CENTER = {ESC, 0x61, 0x01};
    //字体大小
    public static final byte[] SIZE_STANDARD = {ESC, 0x4D, 0x00};
    /**
     * GS ! with n = 0 sets width and height back to one, which is why items labels this entry
     * 字体不放大. The doubled form in byteCommands uses 0x11.
     */
    public static final byte[] SIZE_BIG = {GS, 0x21, 0x00};
    /**
     * ESC M n picks the character font, with 0 for the standard font and 1 for the smaller
     * compressed one.
     */
    public static final byte[] SIZE_SMALL = {ESC, 0x4D, 0x01};
    //加粗
    public static final byte[] IS_BLOD = {ESC, 0x45, 0x01};
    /**
     * Sending IS_BLOD and then IS_NOT_BLOD leaves the other ESC ! bits alone, because ESC E
     * controls only emphasis.
     */
    public static final byte[] IS_NOT_BLOD = {ESC, 0x45, 0x00};
    //复位
    public static final byte[] RESET = {ESC, 0x40};



    /**
     * items and byteCommands are parallel arrays of 21 entries each, so items[i] labels
     * byteCommands[i]; adding, removing or reordering an entry in one means doing the same in the
     * other. The last command holds 15 characters as 30 bytes of big-endian UTF-16, each a zero
     * high byte then the ASCII code, matching UNICODE_TEXT byte for byte.
     */
    public static final String[] items = {
            "复位打印机",
            "标准ASCII字体",
            "压缩ASCII字体",
            "字体不放大",
            "宽高加倍",
            "取消加粗模式",
            "选择加粗模式",
            "取消倒置打印",
            "选择倒置打印",
            "取消黑白反显",
            "选择黑白反显",
            "取消顺时针旋转90°",
            "选择顺时针旋转90°",
            "靠左打印命令",
            "靠右打印命令",
            "居中打印命令",
            "水平定位",
            "取消水平定位",
            "进纸",
            "自检",
            "测试输出Unicode Pirit Message"
    };

    //与items一一对应的指令
    public static final byte[][] byteCommands = {
            RESET,//复位打印机
            SIZE_STANDARD,//标准ASCII字体
            SIZE_SMALL,//压缩ASCII字体
            SIZE_BIG,//字体不放大
            {GS, '!', 0x11},//宽高加倍
            IS_NOT_BLOD,//取消加粗模式
            IS_BLOD,//选择加粗模式
            {ESC, '{', 0},//取消倒置打印
            {ESC, '{', 1},//选择倒置打印
            {GS, 'B', 0},//取消黑白反显
            {GS, 'B', 1},//选择黑白反显
            {ESC, 'V', 0},//取消顺时针旋转90°
            {ESC, 'V', 1},//选择顺时针旋转90°
            GRAVITY_LEFT,//靠左打印命令
            GRAVITY_RIGHT,//靠右打印命令
            GRAVITY_CENTER,//居中打印命令
            {ESC, 'D', 20, 28, 0},//水平定位
            {ESC, 'D', 0},//取消水平定位
            {ESC, 'J', '@'},//进纸
            {GS, '(', 'A'},//自检
            {0x00, 'P', 0x00, 'r', 0x00, 'i', 0x00, 'n', 0x00, 't',
                    0x00, ' ', 0x00, ' ', 0x00, ' ', 0x00, 'M', 0x00, 'e', 0x00, 's', 0x00, 's',
                    0x00, 'a', 0x00, 'g', 0x00, 'e',//打印行内容指令 根据unicode对应

            },

    };
}
