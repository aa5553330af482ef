package game;

import ui.Context;
import ui.GridView;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏主面板
 */
public class RhythmBoard extends GridView {

    // 敌人类型常量
    public static final int KIND_NONE = 0;    // 无
    public static final int KIND_TARGET = 1;
    public static final int KIND_SOLID = 2;
    public static final int KIND_WALKER = 3;
    public static final int KIND_FALLER = 4;

    public final int maxShots = 3;    // 子弹数量
    public final int rowCount = 8;     // 可见行数

    public static final int colCount = 9;  // 网格列数

    Warrior warrior;              // 资源管理器引用
    private int score;                         // 当前得分
    private Random random;
    private GameLoop loop;                     // 游戏循环线程
    public int frameDelay = 10;                 // 帧延迟（ms）
    public int speed = 1;                      // 下落速度（像素/帧）

    Object lock = new Object();                // 同步锁
    private int stepsPerCell = 2;                   // 位置分辨率因子
    private int maxPos = 8 * stepsPerCell;          // 最大位置
    private int stepWidth = Warrior.cellWidth / stepsPerCell;   // 半格像素宽度
    private int cellOffset = Warrior.cellWidth / 2;         // 格中心偏移
    private int shotStep = 4;                     // 子弹每帧上移的倍数
    private int dropStep = 3;                    // 落弹每帧下落的倍数
    private int shotHeight = Warrior.cellHeight;                   // 子弹命中判定高度
    private int dropHeight = Warrior.cellHeight;                   // 落弹判定高度（通过速度调整）
    int baseOffsetY = 0;                          // 调整后的Y偏移量
    int baseOffsetX = 0;                          // 调整后的X偏移量

    private int originY = 0;                           // 游戏区域的Y圆点
    private int originX = 0;                           // 游戏区域的X圆点

    private int lives = 3;                           // 剩余生命值

    private int dropSlots = 1;               // 同屏落弹数量

    private Enemy[] rowBuffer;                 // 行缓冲区

    private int[][] flags;                   // 行数据标记数组
    private int[] picks = new int[20];              // 随机选择临时数组

    private boolean finished = false;              // 通关标志

    private int round = 1;                    // 当前关卡

    private int playerPos = 1;             // 玩家当前位置
    private int hitLeft;                         // 判定区域左边界
    private int hitRight;                        // 判定区域右边界
    private int hitTop;                          // 判定区域上边界
    private int hitBottom;                       // 判定区域下边界

    private boolean[] shotActive = new boolean[maxShots];                 // 射击存活标记
    private int[] shotX = new int[shotActive.length];                   // 子弹X坐标
    private int[] shotY = new int[shotActive.length];                   // 子弹Y坐标

    private int[] hitX = new int[shotActive.length];                     // 命中效果X坐标
    private int[] hitY = new int[shotActive.length];                     // 命中效果Y坐标

    private boolean[] dropActive = new boolean[1];
    private int[] dropX = new int[1];
    private int[] dropY = new int[1];

    private int hitAnim = -1;                  // 命中动画当前帧（-1表示未激活）

    private int tick = 0;                     // 像素计数器
    private boolean running = false;               // 运行标志
    private boolean started = false;               // 游戏已开始标志

    int rowIndex = 0;                   // 当前行索引
    int batchCount = 0;                    // 批次计数

    Graphics graphics;                 // 当前绘制使用的图形上下文

    // 帧延迟校准状态
    int sampleCount = 0;
    boolean calibrated = false;
    int timingSum = 0;
    int timingCount = 0;
    long frameStart = 0L;

    public RhythmBoard(Context context, String name, Warrior warrior) {  // 构造函数，创建游戏面板
        super(context, name, true);                          // 调用父类构造
        this.warrior = warrior;                                          // 保存游戏数据引用
    }

    void init() {                                    // 初始化游戏，设置面板状态
        // The loop thread starts before the fields below are reset. It only sleeps until running
        // is set by restart.
        loop = new GameLoop(this);                     // 创建游戏循环线程
        loop.start();                                  // 启动游戏循环线程
        score = 0;                                                       // 重置得分为0
        shownScore = -1;                                                 // 重置已显示得分为无效值，强制重新渲染
        // A stored calibrated delay is reused, so the loop only calibrates while
        // Warrior.calibratedDelay is still -1.
        if(Warrior.calibratedDelay != -1){                                        // 如果有存储的校准速度值，使用该值
            frameDelay = Warrior.calibratedDelay;                                                     // 将帧延迟设置为校准值
        } else {                                                         // 否则使用默认帧延迟
            frameDelay = 10;                                               // 设置为默认值10毫秒
        }   
        speed = 1;                                     // 设置初始下落速度为1像素/帧

        rowBuffer = new Enemy[colCount];                                // 创建行缓冲区
        cellCount = 0;                                 // 重置细胞分配计数器为0
        this.setGridSize(rowCount, colCount, rowCount, colCount);                         // 设置网格的行数和列数
        fillCells(true);                               // 初始化所有细胞
        relayout();                                    // 重新布局网格
            
        if (random == null) {                          // 如果随机数生成器未初始化
            random = new Random();                     // 创建新的随机数生成器
            random.setSeed(System.currentTimeMillis()); // 使用当前时间戳作为随机种子
        }
        stepsPerCell = 2;                                   // 设置半细胞除数为2
        // With 9 grid columns, maxPos is 8 * 2 = 16. Positions run 0..16 in half-cell steps, and
        // position 8 is the centre.
        maxPos = (colCount - 1) * stepsPerCell;                       // 计算最大移动范围（位置最大值）
        stepWidth = Warrior.cellWidth / stepsPerCell;                         // 计算半细胞宽度（像素）
        cellOffset = Warrior.cellWidth / 2;                     // 计算细胞偏移量（居中对齐用）
            // 初始化位置到中间位置
        playerPos = maxPos / 2;                            
        lives = 3;                                                       // 重置生命值为3
        round = 1;                                                       // 重置关卡为1（游戏开始）
        batchCount = 0;                                                       // 重置批次计数为0
        shotHeight = Warrior.cellHeight;                                                  // 重置判定高度为1个标准细胞高度
        dropHeight = Warrior.cellHeight;                                                  // 重置行高为1个标准细胞高度
        // With speed 1, shotStep 4 and dropStep 3, the products are 3 and 4, so both heights stay
        // at cellHeight unless a cell is that small.
        if (speed * (shotStep - 1) > Warrior.cellHeight) {          // 如果子弹每帧移动距离超过标准高度
            shotHeight = speed * (shotStep - 1);            // 调整判定高度以适应速度
        }
        if (speed * (dropStep + 1) > Warrior.cellHeight) {         // 如果落弹下落距离需求超过标准高度
            dropHeight = speed * (dropStep + 1);           // 调整行高以适应速度
        }
        dropSlots = 1;                                                   // 同屏落弹数量
    }
    private void restart(){                               // 重新开始/重置函数，准备新游戏
        rowIndex = 0;                                                    // 重置行索引为0
        finished = false;                                                // 取消通关标志
        started = false;                                                 // 游戏尚未开始（准备状态）
        // Only cell values and flags are reset. The cells created by init are reused.
        fillCells(false);                              // 用空敌人填充所有细胞，清理场景
        running = true;                                                  // 设置运行标志为true，开始游戏循环
        playerPos = maxPos / 2;                        // 将玩家重置到中间位置
        for(int i=0; i<shotActive.length;i++){                                // 遍历所有子弹跟踪槽
            shotActive[i] = false;                                            // 标记该槽位为非活动状态
            shotX[i] = 0;                                                // 重置X坐标为0
            shotY[i] = 0;                                                // 重置Y坐标为0
            hitX[i] = -1;                                                // 标记命中效果X坐标为无效（-1）
            hitY[i] = -1;                                                // 标记命中效果Y坐标为无效（-1）
        }

        // The drop arrays are re-created because generateBatch can raise dropSlots to 2 from round
        // 7 on. The new size takes effect only at the next restart.
        dropActive = new boolean[dropSlots];                              // 创建活动落弹跟踪数组
        dropX = new int[dropSlots];                                       // 创建落弹X坐标数组
        dropY = new int[dropSlots];                                       // 创建落弹Y坐标数组

        for (int i = 0; i < dropActive.length; i++) {                   // 遍历所有落弹槽位
            dropActive[i] = false;                                      // 标记所有落弹为非活动状态
            dropX[i] = 0;                                               // 重置所有落弹X坐标为0
            dropY[i] = 0;                                               // 重置所有落弹Y坐标为0
        }
        hitAnim = -1;                                                    // 标记命中动画为非活动状态（-1）
        tick = 0;                                                        // 重置像素计数器为0
    }

    /**
     * With create true, a new Enemy is appended for every grid position through addCell. With
     * false, the existing cells are blanked. Either way, flags is reallocated to rows x cols
     * zeros.
     */
    public void fillCells(boolean create) {          // 初始化或重置网格细胞，create参数决定是创建新对象还是重置现有对象
        if(cells != null){                             // 如果细胞数组已存在
            flags = new int[rows][];                   // 创建行标志数组
            for(int i=0; i < rows; i++){               // 遍历所有行
                flags[i] = new int[cols];              // 为每行创建标志数组
                for(int j=0; j < cols; j++){           // 遍历每行的所有列
                    if(create){                        // 如果需要创建新细胞对象
                        addCell(new Enemy(this, "", KIND_NONE)); // 添加新的敌人细胞
                    }else{                             // 否则
                        cells[i][j].setValue(KIND_NONE); // 重置现有细胞值为空
                    }
                    flags[i][j] = KIND_NONE;                   // 重置标志为0（表示无敌人）
                }
            }
        }
    }

    // 终止并清理线程
    void stopLoop() {
        if (loop != null) {
            loop.shutdown();
            loop = null;
        }
    }

    private void checkLives() {
        if(lives <= 0){
            submitScore();
        }
    }

    private void submitScore() {
        warrior.showResult(score);
    }

    // 碰撞检测
    void checkHits(Enemy cell, int x, int y) {
        int targetVal = cell.getValue();
        for(int slot=0; slot<shotActive.length; slot++){
            if(shotActive[slot] && targetVal != KIND_NONE){
                // 使用偏移检测X/Y坐标
                if(baseOffsetY + shotY[slot] >= y-1+cell.dy && baseOffsetY + shotY[slot] <= y+shotHeight+cell.dy
                        && baseOffsetX + shotX[slot] >= x-1+cell.dx && baseOffsetX + shotX[slot] <= x+Warrior.cellWidth+cell.dx){
                    // 命中！处理敌人类型
                    shotActive[slot] = false;

                    // 类型2的细胞被命中后保留
                    if(targetVal != KIND_SOLID){
                        hitX[slot] = x-1+cell.dx;
                        hitY[slot] = y-1;

                        // 重置细胞为空
                        cell.setValue(KIND_NONE);
                    }

                    // 处理得分
                    switch (targetVal)
                    {
                        case KIND_TARGET:
                            score += 3;
                            break;
                        case KIND_SOLID:
                            break;
                        case KIND_WALKER:
                            score += 10;
                            break;
                        case KIND_FALLER:
                            score += 5;
                            break;
                    }
                }
            }
        }
    }

    public void relayout() {           // 计算布局函数，覆盖父类方法实现自定义布局逻辑
        super.reset();                                                // 调用父类的计算布局方法
        selRow = 0;                                        // 设置选中行为0（顶部）
        selCol = 0;                                        // 设置选中列为0（左侧）
        adjustScroll();                                                  // 调整滚动位置，确保选中项可见
        originX = (this.cellWidth - Warrior.cellWidth) / 2;                        // 计算X方向偏移，实现水平居中
        originY = (this.cellHeight - Warrior.cellHeight) / 2;                        // 计算Y方向偏移，实现垂直居中
        this.offsetY = 0;                                                // 确保垂直偏移为0（从游戏区域开始）
        // The base Y sits one cell height plus 1 px above the area, so the top buffer row (row 0,
        // where new rows are filled) starts off-screen under the info bar.
        this.offsetY = this.offsetY - Warrior.cellHeight - 1;                         // 向上移动一个细胞高度加1个像素，隐藏最上方行
        this.baseOffsetY = this.offsetY;                                    // 设置第二个Y偏移值为修改后的偏移值
        this.baseOffsetX = this.offsetX;                                    // 设置第二个X偏移值为当前X偏移值
    }

    public void keyPressed(int keyCode, int gameAction)  // 按键输入处理函数，接收按下的按键和对应的游戏动作
    {
        processKey(keyCode, gameAction);                                 // 调用内部处理函数
    }

    public void keyRepeated(int keyCode, int gameAction)  // 按键输入处理函数（重载），接收按下的按键和对应的游戏动作
    {
        processKey(keyCode, gameAction);                                 // 调用内部处理函数
    }

    /**
     * While stopped, any key restarts, and that key is not used as a move or fire.
     */
    private boolean processKey(int keyCode, int gameAction){  // 内部按键处理函数，处理游戏中的所有按键输入，返回是否处理了按键
        if(!running){                                                    // 如果游戏未在运行中
            restart();                               // 调用重新开始函数，准备新游戏
            return true;                                                 // 返回true表示按键已被处理
        }
        if(gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5){  // 如果是射击键（FIRE）或数字键5
            fireShot();                             // 发射子弹（攻击动作）
        } else if(gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4){  // 如果是左键或数字键4
            // Each press moves half a cell. Positions are clamped to 0..maxPos.
            playerPos--;                                          // 向左移动一个位置
            if(playerPos < 0){                                    // 如果位置小于0（超出左边界）
                playerPos = 0;                                    // 限制在最左侧边界
            }
        } else if(gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6){  // 如果是右键或数字键6
            playerPos++;                                          // 向右移动一个位置
            if(playerPos > maxPos){                               // 如果位置大于最大值（超出右边界）
                playerPos = maxPos;                               // 限制在最右侧边界
            }
        }
        return true;                                                     // 返回true表示按键已被处理
    }

    private int randomInt(int max){                       // 生成随机整数函数，返回1到max之间的随机整数
        // The remainder is in -(max-1)..max-1, so abs + 1 gives 1..max. Max must be at least 1, or
        // % throws ArithmeticException.
        return Math.abs(random.nextInt() % max) + 1;                      // 使用随机数生成器生成随机数，确保在1到max之间
    }

    public void paint(int dx, int dy, Graphics gfx)  // 游戏绘制函数，负责绘制网格、子弹、落弹、玩家和HUD
    {
        this.graphics = gfx;                                             // 设置图形上下文为传入的图形对象
        // Held on the same lock as the loop's scroll step, so cells, offsets and tick never change
        // halfway through a frame.
        synchronized (lock){                           // 同步访问锁，确保多线程绘制安全
            offsetX += dx;                                               // 累积X方向偏移量
            offsetY += dy;                                               // 累积Y方向偏移量
            baseOffsetY += dy;                                              // 累积第二个Y方向偏移量
            // The board is drawn only while running, before the hit animation reaches frame 8, and
            // until the stage is cleared. Any other state drops into the stopped screen below and
            // clears running.
            if(running && hitAnim < 8 && !finished){     // 如果游戏运行中且命中动画未结束且未通关
                this.graphics.setColor(0xFFFFFF);                                    // 设置颜色为白色
                this.graphics.fillRect(offsetX, baseOffsetY, cols * Warrior.cellWidth + 1,
                    rows * Warrior.cellHeight + 1+1);     // 填充整个游戏区域为白色背景
                int row = rows;                                               // 初始化行索引为行数（从底部开始）
                int col = 0;                                               // 初始化列索引为0（左侧开始）
                while(--row >= 0){                                           // 从底部到顶部遍历所有行
                    for(col = 0; col < cols; col++){       // 遍历当前行的所有列
                        int x = (col * cellWidth + originX + dx) + offsetX; // 计算细胞X坐标
                        int y = (row * cellHeight + originY + dy) + offsetY; // 计算细胞Y坐标
                        getCell(firstRow + row, firstCol + col).paint(this.graphics, x, y, false); // 在计算位置绘制细胞
                    }
                }
                // Each hit-effect mark set by checkHits is drawn for a single frame and then
                // cleared.
                for(int slot=0; slot<hitX.length; slot++){     // 遍历所有命中特效跟踪槽
                    if(hitX[slot] != -1 && hitY[slot] != -1){  // 如果命中特效位置有效（非 -1）
                        warrior.drawIcon(this.graphics, Warrior.ICON_CIRCLE, hitX[slot], hitY[slot]); // 绘制命中效果图标
                        hitX[slot] = -1;                     // 重置命中X坐标为无效状态
                        hitY[slot] = -1;                     // 重置命中Y坐标为无效状态
                    }
                }

                this.graphics.setColor(0x000000);
                this.graphics.drawLine(offsetX, offsetY, offsetX, offsetY + Warrior.cellHeight * rows);
                this.graphics.drawLine(offsetX + Warrior.cellWidth * cols, offsetY, offsetX + Warrior.cellWidth * cols, offsetY + Warrior.cellHeight * rows);

                this.graphics.setColor(0x000000);
                this.graphics.fillRect(offsetX, baseOffsetY, cols * Warrior.cellWidth + 1, Warrior.cellHeight + 1+1); // 在网格上方绘制黑色矩形作为信息栏背景
                // isClear returns true when there is no collision, so a collision starts the
                // animation. It is tested only when no animation is running, so one collision
                // costs at most one life.
                if(hitAnim == -1 && !isClear()){                  // 如果命中动画未激活且玩家发生碰撞
                    hitAnim = 0;                                             // 激活命中动画效果
                    if(batchCount > 0){                                       // 如果批次计数大于0
                        // batchCount is 1 to 10 here. Values 7 and up fall back to 6, lower values
                        // lose one. A life is lost only when batchCount is above 0.
                        if(batchCount + 3 > 9){
                            batchCount = 6;                                   // 如果加3后超过9，重置为6
                        }else{
                            batchCount--;                                 // 否则简单递减批次计数器
                        }
                        lives--;                                 // 减少生命值（惩罚机制）
                    }
                }

                if(hitAnim == -1){                             // 如果命中动画未激活
                    warrior.drawIcon(this.graphics, Warrior.ICON_CROSS, offsetX + playerPos * stepWidth + cellOffset, baseOffsetY + Warrior.cellHeight * (rows - 1) + 1); // 绘制玩家角色图标
                    for(int i=0; i<shotActive.length;i++){              // 遍历所有子弹跟踪槽
                        if(shotActive[i]){                        // 如果该子弹槽位处于活动状态
                            warrior.drawIcon(this.graphics, Warrior.ICON_BARRIER, offsetX + shotX[i], baseOffsetY + shotY[i]); // 绘制子弹图标
                            // A shot rises speed * shotStep pixels per frame after being drawn at
                            // its old position. It is dropped once it reaches the top cell height,
                            // which is the black info bar.
                            shotY[i] -= speed * shotStep;       // 根据速度更新子弹Y坐标（向上移动）
                            if(shotY[i] <= Warrior.cellHeight){              // 如果子弹已到达顶部边界
                                shotActive[i] = false;            // 标记该子弹为非活动状态
                            }
                        }
                    }
                    for (int i = 0; i < dropActive.length; i++) {           // 遍历所有落弹槽位
                        if (dropActive[i]) {                        // 如果该落弹槽位处于活动状态
                            warrior.drawIcon(this.graphics, Warrior.ICON_BARRIER, dropX[i], dropY[i]);  // 绘制落弹图标
                            dropY[i] += speed * dropStep;    // 根据速度更新落弹Y坐标（向下移动）
                            // A drop falls speed * dropStep pixels per frame and is removed once
                            // it passes below the last grid row.
                            if (dropY[i] >= Warrior.cellHeight * rows + 1) {     // 如果落弹已越过底部边界
                                dropActive[i] = false;          // 标记该落弹为非活动状态
                            }
                        }
                    }
                } else {                                   // 否则（播放命中动画）
                    drawHitEffect(this.graphics);                           // 绘制命中效果动画
                }


                this.graphics.setColor(0x000000);
                this.graphics.fillRect(offsetX, baseOffsetY + rows * Warrior.cellHeight, cols * Warrior.cellWidth + 1, Warrior.cellHeight + 1+1); // 在网格下方绘制黑色矩形作为信息栏背景

                this.graphics.setColor(0xFFFFFF);
                drawHud();                             // 绘制HUD显示信息
            }else{                                         // 否则（游戏暂停或结束等状态）
                running = false;                                         // 设置为暂停状态
                this.graphics.setColor(0xFFFFFF);
                this.graphics.fillRect(0, 0, width, height); // 填充整个屏幕为白色背景
                
                this.graphics.setColor(0x000000);
                this.graphics.drawLine(offsetX, offsetY, offsetX, offsetY + Warrior.cellHeight * rows);
                this.graphics.drawLine(offsetX + Warrior.cellWidth * cols, offsetY, offsetX + Warrior.cellWidth * cols, offsetY + Warrior.cellHeight * rows);

                this.graphics.fillRect(offsetX, baseOffsetY, cols * Warrior.cellWidth + 1, Warrior.cellHeight + 1+1); // 在网格上方绘制黑色矩形作为信息栏背景



                this.graphics.drawString("Go!", offsetX + Warrior.cellWidth * cols/2, baseOffsetY + rows * Warrior.cellHeight/2, Graphics.HCENTER | Graphics.TOP); // 绘制"Go!"文本在屏幕中央

                this.graphics.setColor(0x000000);
                this.graphics.fillRect(offsetX, baseOffsetY + rows * Warrior.cellHeight, cols * Warrior.cellWidth + 1, Warrior.cellHeight + 1+1); // 在网格下方绘制黑色矩形作为信息栏背景

                this.graphics.setColor(0xFFFFFF);
                drawHud();                             // 绘制HUD显示信息
                // Result submission happens only from the stopped screen, so running out of lives
                // first plays the hit animation to frame 8.
                checkLives();                      // 检查生命值，如果为零则提交得分
            }
            // The dx/dy shift added at the top is undone here, so the stored offsets stay
            // unchanged between paints.
            offsetX -= dx;                                               // 恢复X方向偏移量（平衡计算）
            offsetY -= dy;                                               // 恢复Y方向偏移量（平衡计算）
            baseOffsetY -= dy;                                              // 恢复第二个Y方向偏移量（平衡计算）
        }
    }

    /**
     * A cell may start a drop only if a free drop slot exists, the neighbour column exists, the
     * cell is not in its last two rows of travel, and every cell below it in that column is empty.
     * The spawned drop begins at half a cell right of x and one cell below y.
     */
    boolean tryDrop(Enemy cell, int x, int y, boolean right)
    {
        for (int slot = 0; slot < dropActive.length; slot++) {      // 遍历所有落弹槽位
            if (!dropActive[slot]) {                               // 如果该落弹槽位空闲
                int targetCol = cell.col;                             // 获取当前细胞列
                if(right){                                       // 如果向右移动
                    targetCol++;                                     // 目标列向右加1
                }else{                                           // 否则
                    targetCol--;                                     // 目标列向左减1
                }
                if(targetCol < cols && targetCol >= 0){       // 如果目标列在有效范围内
                    // Example: with rows 9, the limit is 6 * cellHeight pixels of travel.
                    if (cell.tick > (rows - 2 - 1) * Warrior.cellHeight) {  // 如果细胞已移动到接近底部
                        return false;                                    // 返回失败，拒绝移动
                    }
                    for(int row = cell.row + 1; row < this.rows; row++){  // 从当前行向下遍历到底部
                        if(getCell(row, targetCol).getValue() != KIND_NONE){  // 检查目标位置是否为空
                            return false;                            // 如果不为空，不能移动
                        }
                    }
                    dropX[slot] = x + Warrior.cellWidth / 2;                      // 设置落弹X坐标
                    dropY[slot] = y + Warrior.cellHeight;                         // 设置落弹Y坐标
                    dropActive[slot] = true;                                // 标记落弹为活动状态
                    return true;                                     // 返回成功，允许移动
                }
                // Only the first free slot is considered; an out-of-range column fails without
                // trying other slots.
                return false;                                    // 目标列超出范围，不能移动
            }
        }
        return false;                                    // 返回失败，不能移动
    }

    private boolean dropHit(){                           // 判断落弹是否进入判定区域函数
        for (int slot = 0; slot < dropActive.length; slot++) {      // 遍历所有可能的活动落弹槽位
            if (dropActive[slot]) {                               // 如果该落弹槽位处于活动状态
                // An exactly aligned drop is tested by its top or bottom edge falling in the
                // zone, inclusive. Other drops are tested by corners strictly inside the zone. An
                // aligned drop that misses returns false without checking later slots.
                if (hitLeft == dropX[slot] - cellOffset && hitRight == dropX[slot] + cellOffset) { // 如果与玩家共享相同X范围
                    if (dropY[slot] >= hitTop && dropY[slot] <= hitBottom) { // 如果落弹顶部在判定区域内
                        return true;                             // 返回true表示命中
                    }
                    if (dropY[slot] + dropHeight >= hitTop && dropY[slot] + dropHeight <= hitBottom) { // 如果落弹底部在判定区域内
                        return true;                             // 返回true表示命中
                    }
                    return false;                                // 同列但未重叠，返回false
                }
                if (inHitZone(dropX[slot] + cellOffset, dropY[slot]) ||              // 如果落弹右侧在判定区域内
                    inHitZone(dropX[slot] - cellOffset, dropY[slot]) ||              // 如果落弹左侧在判定区域内
                    inHitZone(dropX[slot] + cellOffset, dropY[slot] + dropHeight) ||  // 如果落弹右下侧在判定区域内
                    inHitZone(dropX[slot] - cellOffset, dropY[slot] + dropHeight)) {  // 如果落弹左下侧在判定区域内
                    return true;                                 // 返回true表示命中
                }
            }
        }
        return false;                                    // 返回false表示未命中
    }

    private boolean inHitZone(int x, int y){                // 判断坐标是否在判定区域内函数
        // Strict bounds, so a corner on the zone edge does not count. Exact alignment is handled
        // separately by the callers.
        if(x > hitLeft && x < hitRight && y > hitTop && y < hitBottom){  // 如果坐标在判定区域内
            return true;                                          // 返回true表示在判定区域内
        }
        return false;                                    // 返回false表示不在判定区域内
    }

    private void fireShot(){                        // 发射子弹函数（攻击动作）
        for(int i=0; i<shotActive.length;i++){              // 遍历所有可用的子弹跟踪槽
            if(!shotActive[i]){                           // 如果该槽位为空闲状态
                shotActive[i] = true;                                         // 标记该子弹为活动状态
                shotX[i] = playerPos * stepWidth + cellOffset;             // 设置子弹X坐标（基于位置）
                // The shot starts one icon height above the player row.
                shotY[i] = Warrior.cellHeight * (rows - 1) + 1 - warrior.iconPillar.getHeight(); // 设置子弹Y坐标（在玩家上方一个图标高度）
                return;                                      // 找到空闲槽位后立即返回
            }
        }
    }

    private void drawHitEffect(Graphics gfx){              // 绘制命中效果动画函数
        int x = offsetX + playerPos * stepWidth + cellOffset; // 计算命中特效X坐标（基于位置）
        // The three icons spread apart and rise by one pixel per animation frame.
        int y = baseOffsetY + Warrior.cellHeight * (rows - 1) + 1 - 10 - hitAnim + 4; // 计算命中特效Y坐标（玩家上方并随动画上移）
        warrior.drawIcon(gfx, Warrior.ICON_CIRCLE, x + 1 - 10 - hitAnim, y);      // 绘制左侧命中特效图标（随动画向左偏移）
        warrior.drawIcon(gfx, Warrior.ICON_CIRCLE, x, y - 4);                     // 绘制顶部命中特效图标
        warrior.drawIcon(gfx, Warrior.ICON_CIRCLE, x + 10 + hitAnim, y);          // 绘制右侧命中特效图标（随动画向右偏移）
        hitAnim++;                                      // 递增动画帧计数
    }

    private boolean isClear(){                      // 碰撞检测函数，返回true表示玩家当前位置没有碰撞
        // The zone is one cell wide at the player's position and runs from 2 px below the top of
        // the last row to the bottom of the row under it.
        hitLeft = offsetX + playerPos * stepWidth;                         // 计算判定区域左边界（基于玩家位置）
        hitRight = offsetX + playerPos * stepWidth + cellOffset * 2;                   // 计算判定区域右边界（位置中心加偏移）
        hitTop = baseOffsetY + Warrior.cellHeight * (rows - 1) + 1 + 2;         // 计算判定区域上边界
        hitBottom = baseOffsetY + Warrior.cellHeight * (rows + 1) + 1;        // 计算判定区域下边界

        if(dropHit()){                              // 检查落弹是否在判定区域内
            return false;                                  // 与落弹发生碰撞
        }

        // Example: position 5 gives col 2, and since 2 * 2 != 5 the player also overlaps col 3.
        // When aligned, halfCol equals col, so the rows 2 and 3 checks repeat the same cell.
        int col = playerPos / stepsPerCell;                           // 计算玩家所在的细胞列索引（位置除以半细胞步长）
        if(!isCellClear(1, col)){                      // 检查倒数第一行
            return false;                                  // 发生碰撞
        }
        int halfCol = col;                                      // 初始化半列为主列
        if(col * stepsPerCell != playerPos){                      // 如果玩家在两个细胞之间（没有完美对齐主列）
            halfCol++;                                       // 检查下一列作为半列
            if(!isCellClear(1, halfCol)){              // 检查半列的倒数第一行
                return false;                              // 发生碰撞
            }
        }
        if(!isCellClear(2, col) || !isCellClear(2, halfCol)){       // 检查倒数第二行
            return false;                                  // 发生碰撞
        }
        if(!isCellClear(3, col) || !isCellClear(3, halfCol)){       // 检查倒数第三行
            return false;                                  // 发生碰撞
        }
        return true;                                     // 所有检查都通过，没有碰撞
    }

    private boolean isCellClear(int row, int col){                        // 检查指定行列的细胞是否与判定区域重叠
        // The row argument counts from the bottom: 1 is the last grid row.
        Enemy cell = (Enemy)getCell(rows - row, col);                       // 获取指定位置的细胞
        if(cell != null && cell.getValue() != KIND_NONE){              // 如果细胞存在且非空
            int left = cell.posX + cell.dx;                            // 计算该细胞的左边界
            int right = cell.posX + cell.dx + Warrior.cellWidth;                     // 计算该细胞的右边界
            int top = cell.posY + cell.dy;                             // 计算该细胞的顶部边界
            int bottom = cell.posY + Warrior.cellHeight + cell.dy;                    // 计算该细胞的底部边界
            if(hitLeft == left && hitRight == right){                    // 如果与玩家判定区域左右边界相同
                if(top >= hitTop && top <= hitBottom){                   // 如果该细胞顶部在判定区域内
                    return false;                                        // 标记为不可穿透
                }else if(bottom >= hitTop && bottom <= hitBottom){       // 如果该细胞底部在判定区域内
                    return false;                                        // 标记为不可穿透
                }else{                                                        // 否则（未重叠）
                    return true;                                         // 标记为可穿透
                }
            }
            if(inHitZone(right, top) || inHitZone(left, top) || inHitZone(right, bottom) || inHitZone(left, bottom)){
                                                           // 如果该细胞的任何一个角落在判定区域内
                return false;                                        // 标记为不可穿透（部分重叠）
            }
            return true;                                             // 标记为可穿透（未重叠）
        }
        return true;                                     // 该位置为空，可穿透
    }

    // 显示缓冲区（用于优化HUD显示）
    private int[] scoreDigits = new int[5];
    private int shownScore = -1;
    private int digitCount = 0;

    private void drawHud(){                       // HUD（玩家界面）绘制函数，显示游戏的生命值、得分、关卡等信息
        // The score is split into digits only when it changes. Only the lowest 5 digits are kept,
        // so 123456 shows as 23456.
        if(shownScore != score){                            // 检查得分是否已更新（避免不必要的重新分解）
            for(int i=0; i<scoreDigits.length; i++){                      // 初始化所有数位为-1（无效值）
                scoreDigits[i] = -1;
            }
            int s = score;                                        // 副本得分变量用于分解
            digitCount = 0;                                       // 重置位数计数
            int j = scoreDigits.length;                                      // 从数组末尾开始（个位）
            while(--j >= 0){                                             // 循环分解得分到各个数位
                int d = s % 10;                                          // 获取当前最低位
                scoreDigits[j] = d;                                      // 存储该数位
                s /= 10;                                                 // 移除最低位
                digitCount++;                                            // 递增位数计数
                if(s <= 0){                                              // 如果已无剩余数位
                    break;                                               // 停止分解
                }
            }
            shownScore = score;                                       // 更新已显示得分为当前得分
        }
        int x = offsetX + Warrior.cellWidth * cols - digitCount * 5;        // 计算得分显示起始X坐标（右对齐）
        int y = 2 + baseOffsetY + Warrior.cellHeight * rows;                    // 计算得分显示Y坐标（底部下方2像素）
        for(int i=scoreDigits.length - digitCount; i < scoreDigits.length; i++){  // 遍历所有需要显示的数位
            drawDigit(scoreDigits[i], x, y);                         // 绘制单个数字
            x += 5;                                                // X坐标向右移动5像素（数字间距）
        }
        x = offsetX + 3;                                                // 重设X坐标为左侧边缘加3像素（关卡显示）
        // Only rounds up to 99 show correctly. Each digit is 5 px wide.
        if(round < 10){                                                  // 如果关卡为1-9，单个数字
            drawDigit(round, x, y);                              // 绘制关卡数
        } else {                                                        // 否则（关卡10以上，两位数）
            int d2 = round / 10;                                     // 获取十位数字
            int d1 = round % 10;                                     // 获取个位数字
            drawDigit(d2, x, y);                                 // 绘制十位数字
            drawDigit(d1, x + 5, y);                             // 绘制个位数字（右移5像素）
        }
        x = offsetX + Warrior.cellWidth * cols / 2 - 1;                     // 计算生命值显示起始X坐标（居中显示）
        y += 2;                                                       // Y坐标向下移动2像素
        // Lives 2 to 4 are centred by hand; other counts use the base x.
        if(lives == 4){                                                  // 如果生命值为4
            x -= 6;                                                 // 向左偏移6像素
        } else if(lives == 3){                                                  // 如果生命值为3
            x -= 4;                                                 // 向左偏移4像素
        } else if(lives == 2){                                                  // 如果生命值为2
            x -= 2;                                                 // 向左偏移2像素
        }
        for(int i=0; i<lives; i++){                                           // 遍历所有剩余生命值
            this.graphics.drawLine(x + i * 4, y, x + 2 + i * 4, y);                // 绘制十字标记（横线）
            this.graphics.drawLine(x + 1 + i * 4, y - 1, x + 1 + i * 4, y + 1);    // 绘制十字标记（竖线）
        }
    }
    private void drawDigit(int digit, int x, int y){                        // 绘制单个数字函数，使用线段样式
        switch(digit){                                        // 根据数字绘制不同的线段组合
            case 1:                                                 // 绘制数字1
                drawSegment(x + 2, y + 0, x + 2, y + 4);                 // 绘制垂直线
                drawSegment(x + 1, y + 5, x + 3, y + 5);                 // 绘制底部横线
                drawSegment(x + 1, y + 1, x + 1, y + 1);                 // 绘制顶部小点（装饰）
                break;
            case 2:                                                 // 绘制数字2
                drawSegment(x + 1, y + 0, x + 2, y + 0);                 // 绘制顶部横线
                drawSegment(x + 3, y + 1, x + 3, y + 2);                 // 绘制右上竖线
                drawSegment(x + 2, y + 3, x + 0, y + 5);                 // 绘制斜线
                drawSegment(x + 1, y + 5, x + 3, y + 5);                 // 绘制底部横线
                break;
            case 3:                                                 // 绘制数字3
                drawSegment(x + 1, y + 0, x + 2, y + 0);                 // 绘制顶部横线
                drawSegment(x + 3, y + 1, x + 2, y + 2);                 // 绘制右上斜线
                drawSegment(x + 3, y + 3, x + 3, y + 4);                 // 绘制右下竖线
                drawSegment(x + 0, y + 5, x + 2, y + 5);                 // 绘制底部横线
                break;
            case 4:                                                 // 绘制数字4
                drawSegment(x + 2, y + 0, x + 2, y + 1);                 // 绘制顶部竖线
                drawSegment(x + 3, y + 2, x + 3, y + 5);                 // 绘制右侧竖线
                drawSegment(x + 0, y + 3, x + 2, y + 3);                 // 绘制中间横线
                drawSegment(x + 1, y + 2, x + 1, y + 2);                 // 绘制左上小点（装饰）
                break;
            case 5:                                                 // 绘制数字5
                drawSegment(x + 0, y + 5, x + 2, y + 5);                 // 绘制底部横线
                drawSegment(x + 3, y + 4, x + 3, y + 3);                 // 绘制右下竖线
                drawSegment(x + 2, y + 2, x + 1, y + 2);                 // 绘制中间左半横线
                drawSegment(x + 1, y + 1, x + 1, y + 0);                 // 绘制左上竖线
                drawSegment(x + 2, y + 0, x + 3, y + 0);                 // 绘制顶部横线
                break;
            case 6:                                                 // 绘制数字6
                drawSegment(x + 1, y + 0, x + 3, y + 0);                 // 绘制顶部横线
                drawSegment(x + 0, y + 1, x + 0, y + 4);                 // 绘制左侧竖线
                drawSegment(x + 1, y + 2, x + 2, y + 2);                 // 绘制中间横线
                drawSegment(x + 1, y + 5, x + 2, y + 5);                 // 绘制底部横线
                drawSegment(x + 3, y + 3, x + 3, y + 4);                 // 绘制右下竖线
                break;
            case 7:                                                 // 绘制数字7
                drawSegment(x + 0, y + 0, x + 3, y + 0);                 // 绘制顶部横线
                drawSegment(x + 3, y + 1, x + 3, y + 1);                 // 绘制右上装饰点
                drawSegment(x + 2, y + 2, x + 2, y + 3);                 // 绘制中间竖线
                drawSegment(x + 1, y + 4, x + 1, y + 5);                 // 绘制底部竖线
                break;
            case 8:                                                 // 绘制数字8
                drawSegment(x + 0, y + 0, x + 3, y + 0);                 // 绘制顶部横线
                drawSegment(x + 0, y + 1, x + 1, y + 2);                 // 绘制左上斜线
                drawSegment(x + 3, y + 1, x + 2, y + 2);                 // 绘制右上斜线
                drawSegment(x + 0, y + 3, x + 0, y + 4);                 // 绘制左下竖线
                drawSegment(x + 3, y + 3, x + 3, y + 4);                 // 绘制右下竖线
                drawSegment(x + 1, y + 5, x + 2, y + 5);                 // 绘制底部横线
                break;
            case 9:                                                 // 绘制数字9
                drawSegment(x + 1, y + 5, x + 2, y + 5);                 // 绘制底部横线
                drawSegment(x + 3, y + 4, x + 3, y + 1);                 // 绘制右侧竖线
                drawSegment(x + 2, y + 3, x + 1, y + 3);                 // 绘制中间横线
                drawSegment(x + 2, y + 0, x + 1, y + 0);                 // 绘制顶部横线
                drawSegment(x + 0, y + 1, x + 0, y + 2);                 // 绘制左上竖线
                break;
            case 0:                                                 // 绘制数字0
                drawSegment(x + 0, y + 1, x + 0, y + 4);                 // 绘制左侧竖线
                drawSegment(x + 3, y + 1, x + 3, y + 4);                 // 绘制右侧竖线
                drawSegment(x + 1, y + 0, x + 2, y + 0);                 // 绘制顶部横线
                drawSegment(x + 1, y + 5, x + 2, y + 5);                 // 绘制底部横线
                break;
        }
    }
    private void drawSegment(int x1, int y1, int x2, int y2){               // 绘制数字线段函数
        this.graphics.drawLine(x1, y1, x2, y2);                                  // 使用图形上下文绘制直线
    }

    private void scrollRows(){                       // 行滚动函数，将所有行向下移动一行，并生成新的顶部行
        if(cells != null){                             // 如果细胞数组存在
            for(int i=0; i<cols; i++){                    // 遍历所有列
                // The bottom row's cells are recycled as the new top row, so the cell count never
                // changes and each Enemy keeps its row and col in sync with its position.
                rowBuffer[i] = (Enemy)cells[rows - 1][i]; // 保存底部行到缓冲区
            }
            for(int i=rows - 1; i > 0; i--){                  // 从底部行开始，向上遍历到第二行
                for(int j=0; j < cols; j++){               // 遍历所有列
                    cells[i][j] = cells[i-1][j];           // 将上一行细胞复制到当前行（向下移动）
                    cells[i][j].row += 1;                  // 更新细胞的行索引（增加1）
                }
            }
            for(int i=0; i<cols; i++){                    // 遍历所有列（处理顶部行）
                cells[0][i] = rowBuffer[i];                 // 从缓冲区复制底部行到顶部行
                cells[0][i].row = 0;                       // 设置细胞行索引为0（顶部）
                cells[0][i].col = i;                       // 设置细胞列索引为当前列
                cells[0][i].setValue(KIND_NONE);         // 重置细胞值为空
            }
            advanceRow();                                 // 调用advanceRow方法处理新行的初始化
        }
    }

    private void advanceRow(){                        // 前进行处理函数
        // rowIndex runs through flags rows 1..rows-1. When it wraps to 0, a new batch is
        // generated, so one batch feeds rows-1 scrolled rows.
        if(rowIndex+1 == rows){                             // 如果当前索引为最后一行（索引到达末尾）
            rowIndex = 0;                                    // 重置行索引为0
        }
        if(rowIndex == 0){                              // 如果需要生成新一批行数据
            // Batch 9 is empty, and the batch after it also marks the stage
            // cleared, raises the round, awards round*20+100 and restores lives, capped at 3.
            if(batchCount == 9){                              // 如果批次计数达到9
                generateBatch(false);                  // 生成不填充的空行（清空）
            }else if(batchCount > 9){                              // 如果已经通关（触发过关）
                generateBatch(false);                  // 生成不填充的空行（清空）
                finished = true;                                     // 标记通关状态
                round++;                                             // 增加关卡数
                // Example: clearing into round 3 adds 3*20+100 = 160.
                score += round * 20 + 100;                              // 增加分数（奖励，随关卡增加）
                lives++;                                             // 增加生命值（奖励）
                if(round > 5){                                  // 如果关卡超过5
                    lives++;                                         // 额外增加生命值
                }
                if(lives > 3){                                  // 如果生命值超过3（最大值）
                    lives = 3;                                       // 限制生命值最大为3
                }
                batchCount = 0;                                      // 重置批次计数器
            }else{                                               // 否则（普通行）
                generateBatch(true);                   // 生成填充的随机行
            }
            batchCount++;                                          // 递增批次计数器
        }
        rowIndex++;                                         // 递增行索引
        for(int i=0; i < cols; i++){                           // 遍历所有列
            Enemy cell = (Enemy)cells[0][i];            // 获取顶部行的细胞（新进入视野的行）
            cell.setValue(flags[rowIndex][i]);               // 根据标志数组设置细胞类型
            cell.nextTurn = 0;                         // 重置状态计数器
            cell.tick = 0;                            // 重置移动像素计数器
            cell.movingForward = (randomInt(2) == 1);     // 随机决定初始移动方向（各50%概率）
            cell.falling = true;                        // 初始化为下落状态
            cell.dx = 0;                           // 重置X方向偏差
            cell.dy = 0;                           // 重置Y方向偏差
        }
    }

    private void generateBatch(boolean fill){                 // 生成随机批次函数，根据fill参数决定是否生成敌人
        int row = 0;                                          // 初始化行索引为0
        int col = 0;                                          // 初始化列索引为0
        while(row < rows){                             // 遍历所有行
            for(col = 0; col < this.cols; col++){      // 遍历当前行的所有列
                flags[row][col] = KIND_NONE;                   // 重置标志为0（表示空）
            }
            row++;                                              // 递增行索引
        }
        if(fill){                                        // 如果需要生成敌人
            int freeCells = (rows * cols);                                // 计算空格总数（总细项数）
            // Example round 1: 6 SOLID, 4 TARGET, 1 WALKER, 1 FALLER; round 10: 10 SOLID,
            // 10 TARGET, 6 WALKER, 8 FALLER.
            int t = round / 2 + 1;                    // 计算类型4数量（基于关卡）
            int g = (round + 1) / 2;                   // 计算类型3数量（基于关卡）
            int s = round / 2 + 6;                    // 计算类型2数量（基于关卡）
            int b = (round + 1) / 2 + 3;               // 计算类型1数量（基于关卡）
            if(round > 5){                                  // 如果关卡超过5
                b++;                                             // 增加类型1数量
            }
            if(round == 8 || round == 9){                // 如果在第8或9关
                s = 9;                                           // 类型2数量设置为9
            }
            if(round >= 10){                             // 如果关卡10以上，增加所有敌人数量
                s = round;                                       // 类型2数量为关卡数
                b = round;                                       // 类型1数量为关卡数
                t = t + (round - 8);                             // 提升类型4数量
                g = g + (round - 9);                         // 提升类型3数量
            }
            dropSlots = 1;                              // 初始化落弹数量为1
            if(round >= 7){                             // 如果关卡7以上，额外增加一个落弹
                dropSlots++;                                       // 增加落弹数量
            }
            // 在空格子中随机分配各类型敌人
            freeCells = placeKind(s, KIND_SOLID, freeCells);
            freeCells = placeKind(b, KIND_TARGET, freeCells);
            freeCells = placeKind(g, KIND_WALKER, freeCells);
            placeKind(t, KIND_FALLER, freeCells);
        }
    }

    /**
     * Picks are drawn from a shrinking count of free cells, 1..freeCells, then placed in order.
     * Each placement fills one cell, so each pick is an index among the cells still empty. At most
     * 20 enemies of one kind are placed, and never more than there are free cells.
     */
    private int placeKind(int s, int v, int freeCells){                  // 生成特定类型敌人函数
        int count = s;                                        // 初始化需要生成的敌人数量
        if(count > picks.length){                        // 如果数量超过缓存大小
            count = picks.length;                             // 限制为缓存大小
        }
        if(count > freeCells){
            count = freeCells;
        }
        for(int j=0; j < count; j++){                           // 为每个敌人生成随机位置
            picks[j] = randomInt(freeCells);             // 生成随机位置索引
            freeCells--;                                        // 递减位置数量
        }
        for(int j=0; j < count; j++){                           // 遍历所有需要生成的敌人
            placeAt(picks[j], v);              // 在指定位置生成敌人
            picks[j] = 0;                                    // 重设为0（清除随机位置）
        }
        return freeCells;                                     // 返回剩余的位置数量
    }

    /**
     * s is 1-based among cells whose flag is 0, in row-major order. If s exceeds the free count,
     * nothing is placed.
     */
    private void placeAt(int s, int v){                 // 在第s个空位置生成敌人函数
        int row = 0;                                          // 初始化行索引为0
        int col = 0;                                          // 初始化列索引为0
        for(row = 0; row < this.rows; row++){          // 遍历所有行
            for(col = 0; col < cols; col++){           // 遍历当前行的所有列
                if(flags[row][col] != KIND_NONE){              // 如果当前位置已被占用
                    continue;                                    // 跳过当前位置
                }
                s--;                                         // 递减剩余位置数量
                if(s == 0){                                  // 如果找到目标位置
                    flags[row][col] = v;                         // 在该位置设置敌人类型
                    return;                          // 立即返回（任务完成）
                }
            }
        }
    }

    // 内部游戏循环线程类
    static class GameLoop extends Thread {
        private volatile boolean running;
        private final RhythmBoard board;
        GameLoop(RhythmBoard game) {
            this.board = game;
            this.running = true;
        }
        void shutdown() {
            running = false;
        }
        public void run() {
            while (running) {
                // While the board is idle, the thread only sleeps at frameDelay intervals, and an
                // interrupt just starts the next wait.
                if(!board.running){                                // 如果游戏未开始
                    try {
                        Thread.sleep(board.frameDelay);             // 睡眠一段时间
                        continue;                                   // 继续循环
                    } catch (InterruptedException e) {              // 如果被中断
                        continue;                                   // 继续循环
                    }
                }
                // Each new game starts its pixel counter at 0 so the first scroll happens after
                // one full cell height.
                board.tick = 0;                             // 重置像素计数器为0
                while (true) {                          // 内层循环（帧绘制循环）
                    if(!board.calibrated) {                             // 如果未校准
                        board.frameStart = System.currentTimeMillis();      // 记录帧开始时间（毫秒）
                    }
                    synchronized (board.lock) {
                        // While the hit animation plays (hitAnim not -1), scrolling freezes. paint
                        // still advances hitAnim each frame until it reaches 8.
                        if(board.hitAnim == -1){                     // 如果命中动画未激活
                            board.tick += board.speed;               // 增加像素计数器（根据速度）
                            // The equality test only fires if speed divides cellHeight exactly. If
                            // it does not, tick steps past cellHeight, never matches, and rows
                            // never scroll.
                            if(board.tick == Warrior.cellHeight){                // 如果达到一个细胞高度
                                board.tick = 0;                      // 重置像素计数器为0
                                board.scrollRows(); // 滚动所有行
                            }
                            // offsetY moves down by tick pixels from the fixed baseOffsetY, so
                            // the grid slides smoothly between whole-row scrolls. The HUD and
                            // player use baseOffsetY and stay put.
                            board.offsetY = board.baseOffsetY + board.tick;         // 更新绘制Y偏移量（基础偏移加当前像素）
                        }
                    }
                    // A full repaint is needed on the first frame and once the game is over or the
                    // stage is cleared, because paint then clears the whole screen. Otherwise only
                    // the board band is redrawn.
                    if(!board.started || board.hitAnim >= 8 || board.finished){  // 如果游戏未开始或命中动画结束或通关
                        board.started = true;                        // 标记游戏已开始
                        board.requestRepaint(); // 请求完整重绘
                    } else {                                // 否则（游戏运行中）
                        board.requestRegionRepaint(board.offsetX, board.baseOffsetY, board.cols * Warrior.cellWidth + 1,
                                (1 + board.rows) * Warrior.cellHeight + 2);   // 重绘游戏区域
                    }
                    // Once paint has set running to false, the inner loop ends and the outer loop
                    // idles until restart sets it true again.
                    if (!board.running) break;           // 如果游戏未运行，跳出循环
                    try {
                        // The check sits before the sleep so a loop shut down during the frame
                        // exits without sleeping one more time.
                        if (!running) return;    // 如果线程已终止，返回
                        Thread.sleep(board.frameDelay);         // 睡眠一段时间（控制帧率）
                    } catch (InterruptedException ignored) {}        // 忽略中断异常

                    if (!board.calibrated) {                            // 如果未校准
                        // Until calibrated, frameStart holds the start timestamp and is
                        // overwritten here with the elapsed time of one frame; the branches below
                        // read it as a duration in milliseconds.
                        board.frameStart = System.currentTimeMillis() - board.frameStart; // 计算帧时间（毫秒）
                    }
                    if(Warrior.calibratedDelay == -1 && !board.calibrated){   // 如果未校准且无存储值
                        // The ranges overlap: 100 falls into this band first, and 120 to 125 is
                        // counted as a good sample, so only a frame longer than 125 ms reaches the
                        // branch that lowers the delay.
                        if(board.frameStart >= 100 && board.frameStart <= 125){ // 如果帧时间在100-125ms之间
                            board.timingSum += board.frameDelay;           // 累加帧延迟到总时间
                            board.timingCount++;                       // 增加有效样本数计数
                        } else if(board.frameStart <= 100){  // 如果帧时间小于等于100ms，表示帧延迟太低
                            board.frameDelay += 10;                              // 增加帧延迟10ms
                            if(board.frameDelay > 150){                // 如果帧延迟超过150ms
                                board.frameDelay = 150;                              // 限制为150ms
                            }
                        } else if(board.frameStart >= 120){  // 如果帧时间大于等于120ms，表示帧延迟太高
                            board.frameDelay -= 10;                              // 减少帧延迟10ms
                            if(board.frameDelay < 5){                  // 如果帧延迟小于5ms
                                // A delay pushed below 5 ms snaps back to 10 ms, not 5, so the
                                // lowest value left after lowering is 10 ms.
                                board.frameDelay = 10;                               // 重设为10ms
                            }
                        }
                        board.sampleCount++;                       // 增加样本数计数
                        // Calibration ends on the 21st sample. The stored value becomes the
                        // average delay of the samples in the target band, or the current delay if
                        // no sample landed there.
                        if(board.sampleCount > 20){                // 如果样本数超过20（收集足够样本后校准）
                            board.calibrated = true;                         // 标记为已校准
                            Warrior.calibratedDelay = board.frameDelay;                // 存储当前帧延迟
                            if(board.timingCount == 0){          // 如果没有有效样本（所有帧时间都不在目标范围）
                                Warrior.calibratedDelay = board.frameDelay;           // 使用当前帧延迟作为默认值
                                // The continue only skips the averaging below, because calibrated
                                // is already true and the calibration block is not entered again.
                                continue;                            // 继续循环
                            }
                            // Example: good samples at delays 40, 50 and 50 give a stored value of
                            // 140 / 3 = 46 ms (integer division).
                            Warrior.calibratedDelay = board.timingSum / board.timingCount; // 计算平均帧延迟并存储
                        }
                    }
                }
            }
        }
    }

}
