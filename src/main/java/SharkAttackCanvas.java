import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SharkAttackCanvas extends GameCanvas
        implements Runnable,
        RecordComparator {

    private GameMIDlet midlet;               //Из приложения
    public static final int MENU_SPLASH = -1;
    /**
     * MENU_INIT, MENU_PAUSE and MENU_SETTINGS must stay 0, 1 and 2, because they index the rows of
     * the menu tables in resetMenu, paint and pointerPressed.
     */
    public static final int MENU_INIT = 0;
    public static final int MENU_PAUSE = 1;
    public static final int MENU_SETTINGS = 2;
    public static final int MENU_GAMESCREEN = 20;
    public static final int MENU_ENDGAME = 21;
    public static final int MENU_HELP = 10;
    public static final int MENU_ABOUT = 11;
    public static final int MENU_EXIT = 22;
    public static final int MENU_FINISHED = 50;
    public static final int MENU_EXIT_APP = 23;
    public static final int MENU_ENTERNAME = 12;
    public static final int MENU_HIGHSCORES = 13;
    public static final int MENU_SCREENSAVER = 30;
    private boolean running;             // Игровой поток выполняется?
    private Thread thread;               // Игровой поток
    private int screenState;             /* Текущее глобальное состояние, определяет то, что
     появляется на экране и его поведение. */
    private int language = 2;        /* 0 = Традиционный Китайский, 1 = Простой Китайский,
     2 = Русский */
    private int[] frameSequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3,
        4, 4, 4, 5, 5, 5}; // Описывает последовательность фреймов спрайта.
    private int leftButtonX;             // X-коорд для текста левой функциональной кнопки
    private int rightButtonX;            // X-коорд для текста правой функциональной кнопки
    private int buttonY;                 // Y-коорд текста функциональных кнопок
    private int splashStep;              // Какое изображение заставки сейчас показывается:
    // 0 = логотип, 1 = заставка.
    private Image[] splashImages;        // Массив содержащий логотип и игровую заставку
    private long lastTickTime;           // Контролирует время которое изображение появляется на экране
    private boolean usePartnerLogo = true;// Использовать лого партнера вместо логотипа разработчика
    private static Image keyInfoImage;   // Подсказка по клавишам в главном меню
    private int pendingKey;              // Код ожидающей клавиши
    private boolean keyPending;          // Есть ли необработанное нажатие клавиши
    private static int visibleLineCount;  // Количество линий, которые помещаются на экране
    private static int totalLineCount;    // Общее количество линий, чтобы быть отображенным, может быть свыше визуальных линий
    private static String[] wrappedLines; // Завернутый строкой массив
    private static int fontWidth;         // Ширина используемого шрифта
    private static int fontHeight;        // Высота используемого шрифта
    private static int scrollOffset;      // Текущий индекс смещения (линия, где находится текстовое окно)
    private String[][] traditionalMenus = {{"開始", "分數", "聲音", "幫助", "關於", "退出"},
        {"重新開始", "聲音", "離開"},
        {"關", "低", "中", "高"},
        {"繁體中文", "簡體中文", "英文"},
        {"繼續", "新遊戲"}};
    private String[][] simplifiedMenus = {{"开始", "分数", "声音", "帮助", "关于", "退出"},
        {"重新开始", "声音", "离开"},
        {"关", "低", "中", "高"},
        {"繁体中文", "简体中文", "英文"},
        {"继续", "新游戏"}};
    private String[][] russianMenus = {{"Начать игру", "Рекорды", "Звук", "Помощь", "Об игре", "Выход"},
        {"Продолжить", "Звук", "Выход"},
        {"Нет", "Тихо", "Средне", "Высокий"},
        {"Традиционный китайский", "Упрощённый китайский", "Английский"},
        {"Продолжить игру", "НОВАЯ ИГРА"}};
    private String aboutText = "Shark Attack, Версия 1.0\n©"
            + " 2011 Все права защищены.\n "
            + "\nРазработчик: Example Studio\n Перевел на русский Example Translator.";
    private String helpText = "Изучение Большого Барьерного рифа в Австралии может быть один раз в жизни, также может быть и вашим последним разом в жизни, если вы станете обедом для акул. Захватывающая игра со множеством навыков ип главной целью выжить!.\nНажмите любую клавишу для того что бы плыть над поверхностью.\n";
    private String exitPrompt = "Вы хотите выйти из игры?";       // Вопрос при выходе из меню паузы.
    private String exitConfirmPrompt = "Вы хотите выйти из игры?";// Вопрос при выходе из главного меню
    private String soundPrompt = "Включить звук в игре?";          // Вопрос при запуске, следует ли включать аудио.
    private int menuItemCount;           // Количество пунктов в текущем меню.
    private int menuY;                   // Y Координаты для верхней части меню
    private int selectedIndex;           //индекс элемента меню, который в настоящее время выбран. Первый пункт меню является
    // селектор=0, следующий =1 и т.д.
    private String[] recordNames;        //Массивы, которые содержат имена и очки рекордов
    private int[] recordScores;          //Массивы, которые содержат имена и очки рекордов

    private RecordStore scoreStore;      //Содержит существующие рекорды
    private Image fishImage;             //Спрайт рыбы для меню
    private Image titleImage;            //Заголовок экрана
    private Image arrowsImage;           //Стрелки прокрутки текста
    private int soundSelection;          // Выбранный уровень звука (0 = звук выключен)
    private Player[] players;            // Плееры звуков игры
    private int continueFlag;            // 1, если экран рекордов или звука открыт из игры
    private long lastFrameTime;          // Время, с предыдущего вызова.
    private int previousScreen;          // Экран, который был перед экраном паузы.
    private Sprite menuFish;             // Спрайт рыбы-курсора в меню
    private static int nameLength = 6;   // Количество символов, которые можно ввести в имени
    private boolean enteringName;        // Идет ли ввод имени
    private char[] nameChars = {' ', ' ', ' ', ' ', ' ', ' '};
    private int nameCursor;              // Текущая позиция курсора во вводе имени.
    private int repeatCount;             // Сколько раз подряд нажата одна и та же клавиша при вводе имени.
    private int lastKey = -1;
    private long keyTimeout;             // Когда последний ключ был нажат, плюс срок действия по умолчанию.
    private static long keyRepeatWindow = 1000L;     // Продолжительность повторного окна
    private boolean swimUpHeld;          // Плаваем ли мы (наверх)?
    private LayerManager layerManager;   // Управляет нашими спрайтами в основной игре.
    private int generatedLayers;         // Количество созданных блоков местности
    private int frameTime;               // Время кадра в секундах (фиксированная точка).
    private Image playerFishImage;       // Рыба игрока
    private Fish playerFish;             // Рыба игрока
    private int scrollDeltaX;            // Смещение рыбы по X за кадр.
    private SpriteAnimator playerAnimator;// Аниматор рыбы игрока
    private boolean crashed;             // Игрок столкнулся с рифом или акулой в главном циклe?
    private boolean boostActive;         // Нажата ли клавиша подъема?
    private Image bubbleImage;           // Изображение пузырька.
    private Sprite[] bubbles;            // Пузырьки
    private int bubbleIndex;             // Индекс следующего пузырька
    private Image sharkImage;            // Изображение акулы
    private Fish[] sharks;               // Акулы
    private SpriteAnimator[] sharkAnimators;// Аниматоры акул
    private boolean[] sharkFromTop;      // Откуда была создана акула
    private boolean spawnFromTop;        // Отслеживает, откуда мы пытались создать следующую акулу.
    private int lastSpawnX;              // X последнего появления акулы, чтобы не создавать акул слишком близко друг к другу
    private Image backgroundImage;       // Фоновое изображение
    private Sprite backgroundSpriteA;    // Фоновое изображение спрайта 1
    private Sprite backgroundSpriteB;    // Фоновое изображение спрайта 2 для непрерывной прокрутки
    private Sprite activeBackground;     // Текущий используемый фоновый спрайт (A или B)
    private Image tilesImage;            // Тайлы местности
    private TiledLayer terrainA;         // Слой местности 1
    private TiledLayer terrainB;         // Слой местности 2 для непрерывной прокрутки.
    private TiledLayer currentTerrain;   // Текущий активный плиточный слой
    private int topState;                // Последнее направление потолка: 0 = вниз, 1 = ровно, 2 = вверх
    private int bottomState;             // Последнее направление дна: 0 = вниз, 1 = ровно, 2 = вверх
    private int topHeight;               // Строка нижней границы потолка
    private int bottomRow;               // Строка поверхности дна
    private int difficulty;              // Минимальный зазор между дном и потолком в строках, зависит от счета.
    private int[] bottomTerrainRows;     // Строки дна по столбцам текущего слоя.
    private int[] topTerrainRows;  // Строки потолка по столбцам текущего слоя.
    private int score;                   // Текущий счет.
    private int bestScore;               // Лучший счет за текущую сессию.
    private int viewX;                   // X смещение, используемое для верхнего левого угла наклонной карты.
    private int viewY;  // Y смещение, используемое для карты
    private int viewWidth;               // Ширина окна просмотра.
    private int viewHeight;              // Высота окна представления на плитке.
    private int spare;
    private int viewMaxWidth;            // Абсолютный макс. размер окна Просмотра.
    private int viewMaxHeight;           // Максимальное окно просмотра по высоте
    private Image seaweedImage;          // Изображение морских водорослей.
    private Sprite[] seaweedA;           // Водоросли
    private Sprite[] seaweedB;           // Водоросли
    private long lastAnimTime;           // Последний анимационный update

    private String[] musicFiles = {
        "/latrendy.mid",
        "fish_swim_up.mid",
        "fish_catch_fly.mid",
        "fish_die.mid"
    };
    private int currentTrack;
    private VolumeControl volumeControl;
    private int volumeLevel;
    private int randomSeed;
    private static int fixedPointBits = 13;
    private static int fixedShift = 0;  // Number of fractional bits.
    private static int fixedMask = 0;   // A mask representing the bits in a number to the right of the decimal point.
    private static int decimalDigits;   // Number of decimal digits of decimalScale, minus one.
    private static int decimalScale;    // Largest power of ten not above the maximal integer part.
    private static int fixedOne;        // Represents 1 in our fixed point format.
    private static int fixedConstant;
    private static final int[] coefficientsA = new int[]{16342350, 356589659};
    private static int[] scaledCoefficientsA = new int[coefficientsA.length];
    private static final int[] coefficientsB = new int[]{-20110432, 79737141, 227756102, 1686557206};
    private static int[] scaledCoefficientsB = new int[coefficientsB.length];
    private static final int[] coefficientsC = new int[]{1431655765, 858993459, 613566760, 477218077, 390489238, 328862160, 317788895};
    private static int[] scaledCoefficientsC = new int[coefficientsC.length];
    private static final int[] coefficientsD = new int[]{357913941, -5965232, 142029, -3550, 88};
    private static int[] scaledCoefficientsD = new int[coefficientsD.length];

    static {
        // Настройка формата с фиксированной точкой
        int bits = fixedPointBits;
        // With fixedPointBits = 13 this branch always runs. Out-of-range values would leave every
        // field here at zero. The tables are written with 31 fractional bits (30 for
        // coefficientsB) and are shifted right down to 13.
        if (bits <= 30 && bits >= 0) {
            fixedShift = bits;
            fixedConstant = bits <= 29 ? 1686629713 >> 29 - bits : 1686629713 << bits - 29;
            // fixedOne = 8192 represents 1.0, and fixedMask = 8191 below keeps only the 13
            // fraction bits.
            fixedOne = 1 << bits;
            for (int i = 0; i < coefficientsA.length; i++) {
                scaledCoefficientsA[i] = bits <= 31 ? coefficientsA[i] >> 31 - bits : coefficientsA[i] << bits - 31;
            }
            for (int i = 0; i < coefficientsB.length; i++) {
                scaledCoefficientsB[i] = bits <= 30 ? coefficientsB[i] >> 30 - bits : coefficientsB[i] << bits - 30;
            }
            for (int i = 0; i < coefficientsC.length; i++) {
                scaledCoefficientsC[i] = bits <= 31 ? coefficientsC[i] >> 31 - bits : coefficientsC[i] << bits - 31;
            }
            for (int i = 0; i < coefficientsD.length; i++) {
                scaledCoefficientsD[i] = bits <= 31 ? coefficientsD[i] >> 31 - bits : coefficientsD[i] << bits - 31;
            }
            fixedMask = fixedOne - 1;
            // maxInteger = 1 << 17 = 131072. The loop stops at decimalScale 1000000 with 6 digits,
            // then backs off to 100000 and 5.
            int maxInteger = 1 << 30 - bits;
            decimalScale = 1;
            decimalDigits = 0;
            while (decimalScale <= maxInteger) {
                decimalScale *= 10;
                decimalDigits++;
            }
            decimalScale /= 10;
            decimalDigits--;
        }
    }

    public SharkAttackCanvas(GameMIDlet midlet) {
        // Passing false keeps key events going to keyPressed and keyReleased, which all input here
        // relies on.
        super(false); //если вызвать super(false) это отключит автоматическое стирание холста при вызове метода paint(),
        this.midlet = midlet;
        randomSeed = (int) System.currentTimeMillis();
        setFullScreenMode(true); // установить полноэкранный режим
        splashImages = new Image[2];            // Создает массив для содержания изображений заставки игры
        loadImages(1);                          // Загрузить изображения заставки и меню
        menuFish = new Sprite(fishImage, 67, 40);   // Установить размеры спрайта
        menuFish.setFrame(0);                   // Установить первый кадр
        menuFish.setFrameSequence(frameSequence);   // Установить последовательность для спрайтов анимации
        setFontSize(0);                         // Установить большой размер шрифта
        // 320 - 16 - 10 = 294, using the large font set just above.
        buttonY = 320 - fontHeight - 10;        // Установить Y позицию текста функциональных кнопок
        leftButtonX = 10;                       // Установить позицию левой кнопки X
        rightButtonX = 230;                     // Установить позицию правой кнопки X 230
        recordNames = new String[5];            // Установить размер нашего массива записи имен (выше баллы)
        recordScores = new int[5];              // Установить размер массива по количеству очков по умолчанию 0
        try {
            // Попытка открыть первый набор записей
            scoreStore = RecordStore.openRecordStore("Оценка акул", true);
        } catch (RecordStoreNotFoundException ExRecStoreNotFound) {
            // Хранилище создается, если его нет
        } catch (RecordStoreException ExRecStore) {
            // Другая ошибка
            System.out.println("Исключение музыкального магазина" + ExRecStore);
        } finally {
            // This runs even when opening failed, and loadRecords catches its own exceptions.
            loadRecords();                      // Загрузить старые рекорды
        }

        totalLineCount = wrapText(soundPrompt, 230, 1);  // Подсчитать все линии текстового окна
        scrollOffset = 0;                       // Устанавливает, сколько строк назад прокрутить
        // State -2 is the sound question. It has no named constant, and the handlers test for it
        // by value.
        screenState = -2;                       // Начать с вопроса о включении звука

        loadSounds();

        loadTitleImage();             // Загрузить заголовок
    }

    public final void start() {     // Запуск нового потока
        thread = new Thread(this);      // Создание нового потока
        running = true;                 // Поток, в настоящее время запущен
        thread.start();                 // Запуск нового потока
    }

    public final void run() {        // основной цикл игры
        try {
            while (running) { //цикл выполняется до running = false
                long startTime = System.currentTimeMillis();
                int sleepTime;
                // Both times are cast to int, so the difference still works across wraparound. On
                // the first frame lastFrameTime is 0, and the 100 ms cap keeps that step bounded.
                sleepTime = (int) startTime - (int) lastFrameTime;

                if (sleepTime > 100) {
                    sleepTime = 100;  // Шаг кадра не больше 100 мс.
                }

                // frameTime is the frame step in seconds with 13 fraction bits: 40 ms gives 327,
                // and the 100 ms cap gives about 819.
                this.frameTime = fixedDivide(toFixed(sleepTime), toFixed(1000));

                lastFrameTime = startTime; // Запоминает время начала этого кадра
                // keyPressed overwrites pendingKey, so only the last key since the previous frame
                // is handled. -6 and -7 act as the left and right soft keys, the same codes
                // pointerPressed sends for the bottom corners.
                if (keyPending) { // проверяет ожидаемое нажатие клавиш от последней проверки
                    keyPending = false; // Клавиша, нажатая во время обработки, ждет следующего кадра
                    if (pendingKey == -6) { // Левая функциональная кнопка была нажата
                        handleAction();
                    } else if (pendingKey == -7) { // Правая функциональная кнопка была нажата
                        if (screenState != MENU_HELP && screenState != MENU_ABOUT) {
                            if (screenState == MENU_GAMESCREEN) {  //Если мы находимся на игровом экране
                                if (!crashed) { //Если игрок еще не разбился, перейти в режим паузы.
                                    screenState = MENU_PAUSE;
                                    resetMenu();
                                }
                            } else if (screenState == MENU_ENTERNAME && nameCursor > 0) { // В режиме ввода имени и пользователь начал печатать.
                                continueFlag = 1;
                                saveScore(score);
                                screenState = MENU_HIGHSCORES; //Переход к таблице рекордов

                            } else if (screenState == MENU_HIGHSCORES) {
                                // Переход непосредственно в главное меню
                                screenState = MENU_INIT;
                                resetMenu();
                            } else if (screenState == MENU_FINISHED) {
                                running = false;
                            } else if (screenState == MENU_EXIT) {
                                // Возвращение в меню паузы
                                screenState = MENU_PAUSE;
                                resetMenu();
                            } else if (screenState == MENU_EXIT_APP) {
                                // Возвращение в главное меню
                                screenState = MENU_INIT;
                                resetMenu();
                            } else if (screenState == -2) {
                                // Звук не включен, перейти к заставке
                                soundSelection = 0;
                                screenState = MENU_SPLASH;

                                splashStep = 0;
                                lastTickTime = System.currentTimeMillis();
                            } else if (screenState == MENU_SETTINGS)// Перейти в меню паузы или главное меню, в зависимости от того, откуда открыты настройки
                            {
                                if (continueFlag == 1) {
                                    screenState = MENU_PAUSE;
                                    resetMenu();
                                } else {
                                    screenState = MENU_INIT;
                                    resetMenu();
                                }
                            }
                        } else //Мы находимся в помощи или информации об игре
                        {
                            // Перейти в главное меню
                            screenState = MENU_INIT;
                            // Обновите меню для анимации рыбы.
                            resetMenu();
                        }
                    } else if (screenState != MENU_GAMESCREEN) {  // В режиме меню
                        switch (getGameAction(pendingKey)) {
                            case FIRE:
                                // FIRE confirms everywhere except name entry, the two exit
                                // questions and the sound question. Those are answered only with
                                // the soft keys.
                                if (screenState != MENU_GAMESCREEN && screenState != MENU_ENTERNAME && screenState != MENU_EXIT
                                        && screenState != MENU_EXIT_APP && screenState != -2) {
                                    handleAction();
                                }
                                break;
                            case UP:
                                // States 0..3 are menus, and the selection wraps at both ends. In
                                // sound settings, moving the cursor takes effect at once: index 0
                                // only records sound off, and 1..3 set volume to 30/60/90.
                                if (screenState >= 0 && screenState <= 3) // В режиме меню
                                {
                                    // Перейти вверх по списку
                                    if (selectedIndex <= 0) {
                                        selectedIndex = menuItemCount - 1;
                                    } else {
                                        selectedIndex--;
                                    }
                                    if (screenState == MENU_SETTINGS) // Если меню звука, обновлять громкость при перемещении
                                    {
                                        soundSelection = selectedIndex;
                                        if (selectedIndex >= 1) {
                                            volumeLevel = selectedIndex;
                                            setVolume(0);
                                        }
                                    }
                                }
                                if (screenState == MENU_HELP || screenState == MENU_ABOUT) {  // В сообщении режима
                                    if (scrollOffset > 0) // Если не в верхней части окна сообщения
                                    {
                                        scrollOffset--;
                                    }
                                }
                                break;
                            case DOWN:
                                if (screenState >= 0 && screenState <= 3) // At the menu
                                {
                                    // Move down the list
                                    if (selectedIndex >= menuItemCount - 1) {
                                        selectedIndex = 0;
                                    } else {
                                        selectedIndex++;
                                    }
                                    if (screenState == MENU_SETTINGS) //If settings menu, then update volume settings while moving
                                    {
                                        soundSelection = selectedIndex;
                                        if (selectedIndex >= 1) {
                                            volumeLevel = selectedIndex;
                                            setVolume(0);
                                        }
                                    }
                                }
                                if (screenState == MENU_HELP || screenState == MENU_ABOUT) { // If in message mode
                                    // scrollOffset stays within 0..totalLineCount -
                                    // visibleLineCount. visibleLineCount comes from the last
                                    // drawWrappedLines call during paint.
                                    if (scrollOffset + visibleLineCount < totalLineCount) {	// If not at end of message window
                                        scrollOffset++;
                                    }
                                }
                                break;
                        }
                    } else { //В режиме игры любая клавиша поднимает рыбу
                        swimUpHeld = true;
                    }
                }
                switch (screenState) {
                    // Событие, которое запускается в игровом цикле, когда мы находимся на экране заставок
                    case MENU_SPLASH:
                        // The state changes in the same tick that splashStep reaches 2, before
                        // repaint, so paint never reads splashImages[2].
                        if (System.currentTimeMillis() - lastTickTime > 2000) {
                            splashStep++;
                            if (splashStep >= 2) // Переход в главное меню
                            {
                                screenState = MENU_INIT;
                                resetMenu();
                                unloadImages(1);                // Освобождает память удаляя изображения
                            }
                            lastTickTime = System.currentTimeMillis();
                        }
                        break;

                    // Экран завершения игры
                    case MENU_ENDGAME:

                        if (System.currentTimeMillis() - lastTickTime > 2000) {
                            if (isHighScore(0)) // Ввод имени, если игрок получил высокий балл
                            {
                                screenState = MENU_ENTERNAME;
                                // Очистить символы ввода.
                                for (int x = nameLength - 1; x >= 0; x--) {
                                    nameChars[x] = ' ';
                                }
                                nameCursor = 0;
                                enteringName = true;
                            } else {
                                screenState = MENU_HIGHSCORES; // Просмотр записи без введенных имен
                            }
                        }
                        break;
                    case MENU_INIT:
                    case MENU_PAUSE:
                    case MENU_SETTINGS:
                    case 3:
                        // Последовательные изображения рыбы для анимации.
                        menuFish.nextFrame();
                        // The same wrap as the player fish: indices 0..13 of the 18-entry sequence
                        // are shown.
                        if (menuFish.getFrame() == 14) {
                            menuFish.setFrame(0);
                        }
                        break;

                    case MENU_GAMESCREEN: {
                        int keyStates = getKeyStates();

                        if (!crashed) {
                            // Любая нажатая клавиша включает подъем.
                            if (keyStates != 0) {
                                boostActive = true;
                            } else {
                                boostActive = false;
                            }

                            if (swimUpHeld) {
                                boostActive = true;
                            }

                            // Обновим ускорение рыбы по вертикали
                            playerFish.setAccelerationY(500);

                            int currentSpeedY = playerFish.getVelocityY();
                            int relativeTop = playerFish.getRefPixelY();

                            // Находится ли рыба ниже поверхности воды?
                            boolean waterSurfaceHit = (relativeTop > 0) && (currentSpeedY < 0);
                            boolean groundHit = (relativeTop > playerFish.getHeight());

                            // При нажатой клавише подъема толкаем рыбу вверх
                            if (boostActive && (waterSurfaceHit || groundHit)) {
                                // A falling fish gets twice the thrust, so it turns around faster.
                                if (currentSpeedY > 0) {
                                    playerFish.applyThrust(-2000);
                                } else {
                                    playerFish.applyThrust(-1000);
                                }
                            }
                            // Move the player fish
                            int oldRefPixelX = playerFish.getRefPixelX();
                            playerFish.update(frameTime);

                            // Get the delta for keeping the scrolling as smooth as possible
                            scrollDeltaX = playerFish.getRefPixelX() - oldRefPixelX;

                            // Обновлять скорость анимации в соответствии с подъемом.
                            if (!boostActive) {
                                if (playerAnimator.getFrameRate() != 20) {
                                    playerAnimator.setFrameRate(20); // Slower animation if no thrust generated.
                                }
                            } else {
                                if (playerAnimator.getFrameRate() != 80) {
                                    playerAnimator.setFrameRate(80); // Speed up animation when thrust generated.
                                }
                            }

                            // Advance frame
                            playerFish.nextFrame();    // Двигаться в порядке, описанном последовательностью анимации
                            // Animation wraps on reaching index 14, so only indices 0..13 (image
                            // frames 0..4) are shown. Index 15 is left for the crash pose.
                            if (playerFish.getFrame() == 14) {
                                playerFish.setFrame(0);
                            }

                            // Рыба под водой выпускает пузыри
                            if (playerFish.getY() > 0) {

                                // One bubble is emitted per frame from a ring of 16, so the oldest
                                // is reused. At 25 fps a bubble lives at most 16 frames (0.64 s)
                                // unless it reaches y 32 or terrain first.
                                Sprite bubble = bubbles[bubbleIndex];

                                bubbleIndex++;
                                if (bubbleIndex == 16) {
                                    bubbleIndex = 0;
                                }

                                bubble.setVisible(true);  // Make bubble visible
                                // Поместить пузырь возле рыбы.
                                bubble.setRefPixelPosition(playerFish.getRefPixelX() + playerFish.getWidth() / 2 - 5, playerFish.getRefPixelY() + 5);
                            }
                        } else {
                            // Разбившаяся рыба продолжает двигаться, пока она ниже своей высоты
                            if (playerFish.getY() > playerFish.getHeight()) {
                                playerFish.update(frameTime);
                            }
                        }

                        // Анимируем и перемещаем пузыри в главном цикле
                        for (int i = 0; i < 16; i++) {
                            Sprite bubble = bubbles[i];

                            // Случайность
                            randomSeed = ((randomSeed * -554899859) + 11) & 0xffffff;
                            int bubbleSideways = ((randomSeed >>> 8) % 6) - 3;
                            int linearThrust = -3;	// всегда двигаться вверх
                            bubble.move(bubbleSideways, linearThrust);


                            // Пузырь у поверхности или в местности исчезает
                            int bubbleScreenY = bubble.getRefPixelY();
                            if ((bubbleScreenY <= 32) || bubble.collidesWith(terrainA, true) || bubble.collidesWith(terrainB, true)) {
                                bubble.setVisible(false);
                            }
                        }

                        // Анимируем спрайты водорослей каждые 100 мс
                        boolean changeSeaweedFrame = false;
                        if (System.currentTimeMillis() - lastAnimTime > 100) {
                            changeSeaweedFrame = true;
                            lastAnimTime = System.currentTimeMillis();
                        }


                        // Wave A: анимировать на экране спрайты водорослей и скрыть водоросли, которые ушли с экрана
                        for (int i = 0; i < 15; i++) {
                            Sprite weed = seaweedA[i];

                            int seaweedAbsoluteX = weed.getX();
                            // A seaweed sprite is hidden once its 24 px frame is entirely left of
                            // viewX, which returns it to the pool. Frames advance only every 100
                            // ms, whatever the frame rate.
                            if (seaweedAbsoluteX + 24 <= viewX) {
                                weed.setVisible(false);
                            } else {
                                if (changeSeaweedFrame) {
                                    weed.nextFrame();
                                }
                            }
                        }

                        // Wave B
                        for (int i = 0; i < 15; i++) {
                            Sprite weed = seaweedB[i];

                            int seaweedAbsoluteX = weed.getX();
                            if (seaweedAbsoluteX + 24 <= viewX) {
                                weed.setVisible(false);
                            } else {
                                if (changeSeaweedFrame) {
                                    weed.nextFrame();
                                }
                            }
                        }

                        // Move sharks

                        for (int i = 0; i < 4; i++) {
                            Fish shark = sharks[i];

                            if (!shark.isVisible()) {
                                continue;
                            }

                            // Animate shark
                            sharkAnimators[i].update(frameTime);

                            // мы нашли видимую акулу, теперь переместить ее
                            shark.update(frameTime);

                            if (shark.isActive())
                            {
                                //Если акула вышла за границы уровня или коснулась местности, выключить ее.
                                if ((shark.getY() < 0) || (shark.getY() + 35 >= 288) || shark.collidesWith(terrainA, false) || shark.collidesWith(terrainB, false)) {
                                    shark.setActive(false);

                                }
                            }
                            if (shark.getX() + 94 < viewX) {
                                shark.setVisible(false);
                            }
                        }

                        // Check for collisions with player fish
                        if (!crashed) {
                            boolean hitSharks = false;
                            for (int i = 0; i < 4; i++) {
                                Sprite shark = sharks[i];
                                if (shark.isVisible() && shark.collidesWith(playerFish, true)) // exact collision
                                {
                                    hitSharks = true;
                                    break;
                                }
                            }
                            // Sharks and terrain are tested pixel by pixel. On a crash the camera
                            // stops (scrollDeltaX 0), horizontal speed and gravity are zeroed, and
                            // velocity is set to -20 (half the fish height). The fish then moves
                            // only while its y is above 40.
                            if (hitSharks || playerFish.collidesWith(terrainA, true) || playerFish.collidesWith(terrainB, true)) // Ударили акулу или местность?
                            {
                                if (soundSelection >= 1)   // Звук гибели, если звук включен
                                {
                                    playTrack(3);
                                }
                                scrollDeltaX = 0;
                                crashed = true;
                                // Frame index 15 holds image frame 5, which the normal animation
                                // never reaches.
                                playerFish.setFrame(15);
                                playerFish.setAccelerationY(0);
                                playerFish.setSpeedX(0);
                                playerFish.setVelocityY(-playerFish.getHeight() / 2);
                            }
                        }

                        // Обновите счет
                        this.score = playerFish.getRefPixelX() / 6;

                        // Обновить трудность в зависимости от счета.
                        if (score >= 3000) {
                            difficulty = 7;
                        } else if (score >= 2000) {
                            difficulty = 8;
                        } else if (score >= 1000) {
                            difficulty = 9;
                        } else {
                            difficulty = 10;
                        }

                        // Обновить положение камеры для отслеживания рыбы
                        int absoluteFishPositionY = playerFish.getY();
                        int bottomY = playerFish.getY() + playerFish.getHeight();
                        // Above water (y ≤ 0) the view top follows the fish directly. Below water
                        // there is a dead zone between 1/3 and 2/3 of viewHeight, which is 106 and
                        // 213 px with height 320.
                        if (absoluteFishPositionY <= 0) {
                            viewY = absoluteFishPositionY;
                        }
                        int topThreshold = viewY + viewHeight / 3;
                        int bottomThreshold = viewY + (viewHeight * 2) / 3;
                        if (viewY > 0 && absoluteFishPositionY < topThreshold) {
                            viewY -= (topThreshold - absoluteFishPositionY);
                        } else if (bottomY > bottomThreshold) {
                            viewY += bottomY - bottomThreshold;
                        }

                        // With viewHeight 320, this caps viewY at -32, so the window never goes
                        // below the terrain's 18 rows × 16 = 288 px.
                        if (viewY + viewHeight > 288) {
                            viewY = 288 - viewHeight;
                        }
                        // Сдвинуть камеру вместе с рыбой
                        viewX += scrollDeltaX;

                        layerManager.setViewWindow(viewX, viewY, viewWidth, viewHeight);
                        if (!crashed) {
                            // The backgrounds move scrollDeltaX - 2 while the camera moves
                            // scrollDeltaX. On screen they therefore drift 2 px left per frame,
                            // slower than the terrain.
                            backgroundSpriteA.move(scrollDeltaX - 2, 0); // Фоновое изображение скользит медленнее, чем рыба, чтобы создать иллюзию глубины
                            backgroundSpriteB.move(scrollDeltaX - 2, 0);
                            // Фон, ушедший с экрана, переставить вперед
                            if (activeBackground.getX() + activeBackground.getWidth() <= viewX) {
                                activeBackground.move(activeBackground.getWidth() * 2, 0);
                                activeBackground = activeBackground.equals(backgroundSpriteA) ? backgroundSpriteB : backgroundSpriteA;
                            }
                            // Слой местности, ушедший с экрана, переставить вперед и сгенерировать заново.
                            if (!(currentTerrain.getX() + 240 > viewX)) {
                                currentTerrain.move(480, 0);
                                // Генерировать местность
                                generateTerrain(currentTerrain);

                                for (int i = 0; i < 15; i++) {
                                    boolean hasTop = topTerrainRows[i] >= 0;
                                    boolean lowFly = bottomTerrainRows[i] - topTerrainRows[i] <= difficulty;
                                    // The gap from the last spawn must be 3 to 5 fish widths,
                                    // re-rolled per column. With the 67 px frame that is 201 to
                                    // 335 px. A narrow passage (surface and ceiling within
                                    // difficulty rows) is skipped only when the ceiling row is
                                    // non-negative.
                                    boolean tooSoon = currentTerrain.getX() + (i * 16) - lastSpawnX < playerFish.getWidth() * (3 + nextRandom(3));
                                    if (tooSoon || (hasTop && lowFly)) {
                                        continue; // Не создавать акулу слишком близко к предыдущей или в узком проходе
                                    }

                                    // Найдите свободную акулу
                                    Fish sharkSprite = null;
                                    int sharkIndex = 0;
                                    // A shark slot is free when it is hidden, which happens after
                                    // it passes left of the view. When all four are in use, the
                                    // break below ends spawning for the rest of this layer.
                                    while (sharkIndex < 4) {
                                        sharkSprite = sharks[sharkIndex];
                                        if (!sharkSprite.isVisible()) {
                                            sharkSprite.setVisible(true);
                                            sharkSprite.setActive(true);
                                            break;
                                        }
                                        sharkIndex++;
                                    }

                                    // Если свободной акулы нет, выйти из цикла
                                    if (sharkIndex == 4) {
                                        break;
                                    }

                                    int pixelX = currentTerrain.getX() + (i * 16);
                                    lastSpawnX = pixelX;

                                    // Spawns alternate, because spawnFromTop flips after every
                                    // spawn. When it is set, the shark starts at y = viewHeight -
                                    // 70 (250), moving up, and is nudged up 2 px at a time until
                                    // it clears the new layer. Otherwise it starts at y 35 and is
                                    // nudged down. The nudge loops end at the latest once the
                                    // shark leaves the layer, since TiledLayer collision is false
                                    // outside the layer. Only the new layer is checked.
                                    if (spawnFromTop) {
                                        sharkSprite.setRefPixelPosition(pixelX, viewHeight - 70);
                                        sharkSprite.setVelocityY(-30);

                                        while (sharkSprite.collidesWith(currentTerrain, false)) {
                                            sharkSprite.move(0, -2);
                                        }
                                        sharkFromTop[sharkIndex] = spawnFromTop;
                                        spawnFromTop = false;
                                    } else {
                                        sharkSprite.setRefPixelPosition(pixelX, 35);
                                        sharkSprite.setVelocityY(30);
                                        while (sharkSprite.collidesWith(currentTerrain, false)) {
                                            sharkSprite.move(0, 2);
                                        }
                                        sharkFromTop[sharkIndex] = spawnFromTop;
                                        spawnFromTop = true;
                                    }
                                }

                                // Создать растения

                                for (int i = 0; i < 15; i++) {
                                    // Возможно, создать растение волны A:
                                    if (nextRandom(5) == 0) {
                                        // Each wave has a pool of 15 sprites, with a 1-in-5 chance
                                        // per column for wave A and 1-in-10 for wave B. A hidden
                                        // sprite is free, and its frame is randomised when it is
                                        // reused.
                                        Sprite weedSprite = null;
                                        for (int j = 0; j < 15; j++) {
                                            weedSprite = seaweedA[j];
                                            if (!weedSprite.isVisible()) {
                                                weedSprite.setVisible(true);
                                                weedSprite.setFrame(nextRandom(weedSprite.getFrameSequenceLength()));
                                                break;
                                            }
                                            weedSprite = null;  // Занят: без свободного растение не создается
                                        }
                                        if (weedSprite != null) {
                                            // Pixel x is the layer x + 8 + column × 16, and
                                            // shifting a tile row by 4 converts it to pixels. Wave
                                            // A rows run from one above the surface to row 16. For
                                            // example, surface row 14 with nextRandom(4) gives
                                            // rows 13..16, so y is 208..256. Wave B sits on the
                                            // surface row.
                                            weedSprite.setPosition(currentTerrain.getX() + 8 + (i << 4), (bottomTerrainRows[i] - 1 + nextRandom(18 - bottomTerrainRows[i])) << 4);
                                        }
                                    }

                                    // Возможно, создать растение волны B:
                                    if (nextRandom(10) == 0) {
                                        Sprite weedSprite = null;
                                        for (int j = 0; j < 15; j++) {
                                            weedSprite = seaweedB[j];
                                            if (!weedSprite.isVisible()) {
                                                weedSprite.setVisible(true);
                                                weedSprite.setFrame(nextRandom(weedSprite.getFrameSequenceLength()));
                                                break;
                                            }
                                            weedSprite = null;  // Занят: без свободного растение не создается
                                        }
                                        if (weedSprite != null) {
                                            weedSprite.setPosition(currentTerrain.getX() + 8 + (i << 4), bottomTerrainRows[i] << 4);
                                        }
                                    }
                                }
                                currentTerrain = currentTerrain.equals(terrainA) ? terrainB : terrainA;
                            }
                        }
                        break;
                    }
                }

                repaint();
                serviceRepaints();

                // Track 0 is restarted whenever it has stopped on menu-like screens. It is stopped
                // on the sound question, pause, screensaver and game screen.
                if (isShown() && soundSelection >= 1) {  // Музыка играет, только когда экран показан и звук включен.
                    // Вне игры, вопроса о звуке, паузы и экрана паузы играет главная музыка
                    if (screenState != -2 && screenState != MENU_PAUSE && screenState != MENU_SCREENSAVER && screenState != MENU_GAMESCREEN) {
                        if (players[0].getState() != Player.STARTED) {
                            playTrack(0);
                        }
                    } else if (players[0].getState() == Player.STARTED) {
                        stopSound();
                    }
                }
                // Если звук выключен, остановить музыку.
                if (soundSelection == 0 && currentTrack != -1 && players[0].getState() == Player.STARTED) {
                    stopSound();
                }

                // Установить время простоя для обеспечения примерно 25 кадров / сек
                sleepTime = (int) (System.currentTimeMillis() - startTime);
                // Sleeping 40 ms minus the work time gives about 25 fps. If the work takes longer
                // there is no sleep, and the next step grows, up to the cap.
                if (sleepTime <= 40) {  // 25 кадров в секунду
                    sleepTime = (40 - sleepTime);
                    try {
                        Thread.sleep(sleepTime);
                    } catch (Exception ex) {
                        System.out.println(" Проблема Темы сна" + ex.getMessage());
                    }
                }
            }
            // The loop has ended: exit was chosen or answered yes.
            midlet.destroyApp(true);
            unloadImages(2);							// Попытка освободить все еще остальные загруженные изображения.
        } catch (Exception e) {
            System.out.println(" Исключение в основном потоке" + e.getMessage());
        }
    }

    /**=========================================================================
     * Отрисовывает изображения на холсте
     * @param g
     */
    public final void paint(Graphics g) {

        // Очистить экран
        g.setColor(0x000000);
        // The layout assumes a fixed 240 × 320 screen throughout.
        g.fillRect(0, 0, 240, 320);

        switch (screenState) {
            case MENU_SPLASH:
                g.drawImage(splashImages[splashStep], 120, 160, Graphics.HCENTER | Graphics.VCENTER);// рисуется логотип - 0 или заставочный экран - 1
                if (splashStep == 1) {
                    g.drawImage(titleImage, 120, 10, Graphics.HCENTER | Graphics.TOP); //заголовок рисуется поверх заставки
                }
                break;
            case MENU_ENTERNAME:
                // Background Image
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                setFontSize(0);
                drawText(g, "Введите имя", 120, 160 - 4 * fontHeight, Graphics.HCENTER | Graphics.TOP, 0);
                setFontSize(1);
                String entry = new String(nameChars);
                drawText(g, entry, 120, 160 - fontHeight / 2, Graphics.HCENTER | Graphics.TOP, 1);
                // The underline moves 4 px per entered character.
                drawText(g, "_", 120 + (nameCursor << 2), 160 - fontHeight / 2 + 3, Graphics.HCENTER | Graphics.TOP, 1);
                if (nameCursor > 0) {
                    drawSoftKeys(g, "Очистить", "Далее");
                }
                break;
            case MENU_HIGHSCORES: // Таблица рекордов
                // Background Image
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Заголовок
                g.drawImage(titleImage, 120, 10, Graphics.HCENTER | Graphics.TOP);
                // Рекорды для текстовой области

                setFontSize(0);
                drawText(g, "Рекорды", 120, 10 + titleImage.getHeight() + 5, Graphics.HCENTER | Graphics.TOP, 0);
                setFontSize(1);
                // Рисованные записи
                for (int z = 0; z < 5; z++) {
                    if (recordScores[z] > 0) {
                        // Only positive scores are shown. Index 0 holds the best.
                        drawText(g, recordNames[z], 100, 10 + titleImage.getHeight() + 5 + 3 * fontHeight + z * (fontHeight + 5), Graphics.RIGHT | Graphics.TOP, 1);
                        drawText(g, "" + recordScores[z], 140, 10 + titleImage.getHeight() + 5 + 3 * fontHeight + z * (fontHeight + 5), Graphics.TOP | Graphics.LEFT, 1);
                    }
                }
                if (continueFlag == 1) {
                    drawSoftKeys(g, null, "Далее");
                } else {
                    drawSoftKeys(g, null, "Назад");
                }
                break;
            case -2: // Вопрос о включении звука
            case MENU_HELP:
            case MENU_ABOUT:
            case MENU_EXIT:
            case MENU_EXIT_APP:
                setFontSize(1);
                // Background Image
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Заголовок
                g.drawImage(titleImage, 120, 10, Graphics.HCENTER | Graphics.TOP);
                // Рисовать в текстовом окне
                if (screenState == MENU_HELP || screenState == MENU_ABOUT) // Для помощи или информации об игре
                {
                    String aboutHelpText = "";
                    if (screenState == MENU_HELP) {
                        aboutHelpText = "Помощь";
                    }
                    if (screenState == MENU_ABOUT) {
                        aboutHelpText = "Об игре";
                    }
                    g.translate(5, 0); // Сдвиг вправо на 5 пикселей

                    // Заголовок для текстового окна
                    setFontSize(0);
                    drawText(g, aboutHelpText, 120, 10 + titleImage.getHeight() + 5, Graphics.HCENTER | Graphics.TOP, 0);

                    setFontSize(1);
                    drawWrappedLines(g, 120, 10 + titleImage.getHeight() + 15 + 16, Graphics.HCENTER | Graphics.TOP, 1, 0, 320 - (10 + titleImage.getHeight() + 30 + 16 + 10)); //Screen Height minus layout top and bottom

                    // Вернуть смещение в обычное положение.
                    g.translate(-5, 0);

                    // Кнопки справочной документации и информация об игре
                    drawSoftKeys(g, null, "Назад");


                } else // Вопрос с ответом Да/Нет.
                {
                    g.translate(5, 0);

                    // Рисуем сообщение в окне.
                    drawWrappedLines(g, 120, 160 - fontHeight, Graphics.HCENTER | Graphics.TOP, 1, 0, 320 - (10 + titleImage.getHeight() + 10 + 16 + 10)); //Screen Height minus layout top and bottom

                    // Вернуть смещение в обычное положение.
                    g.translate(-5, 0);

                    // Нарисовать нижний колонтитул
                    drawSoftKeys(g, "Да", "Нет");
                }

                // Нарисуйте стрелки, указывающие, можно ли прокручивать вверх или вниз.
                if (scrollOffset > 0) {
                    // The arrows image holds both arrows side by side, and each clip exposes one
                    // half. The right half of the image, ending at x 115, means more text above.
                    // The left half, starting at x 125, means more text below.
                    g.setClip(115 - arrowsImage.getWidth() / 2, 320 - arrowsImage.getHeight(), arrowsImage.getWidth() / 2, arrowsImage.getHeight());
                    g.drawImage(arrowsImage, 115, 320 - arrowsImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
                }
                if (scrollOffset + visibleLineCount < totalLineCount) {
                    g.setClip(125, 320 - arrowsImage.getHeight(), arrowsImage.getWidth() / 2, arrowsImage.getHeight());
                    g.drawImage(arrowsImage, 125, 320 - arrowsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, 240, 320); // Сбросить вывод до полного экрана
                break;
            // Рисовать главное меню, меню паузы или меню звука
            case MENU_INIT:
            case MENU_PAUSE:
            case MENU_SETTINGS:

                loadTitleImage();           //Перезагрузить заголовок изображения

                // Фоновое изображение
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Заголовок
                g.drawImage(titleImage, 120, 10, Graphics.HCENTER | Graphics.TOP);

                // Рисовать меню элементы
                //
                // (В меню звука пункты временно сдвигаются вниз под заголовок "Звуки")

                // menuY is pushed down one header row in settings and restored after the loop.
                // pointerPressed adds the same offset (baseY) and tests the rows in the small font,
                // so the two must change together.
                int cachedMenuYLocation = menuY;
                setFontSize(0);

                if (screenState == MENU_SETTINGS) //If settings screen
                {
                    drawText(g, "Звуки", 120, menuY, Graphics.HCENTER | Graphics.TOP, 1); // Рисование заголовка текста настроек
                    cachedMenuYLocation = menuY; // чтобы восстановить позже.
                    menuY += fontHeight + 5;
                    setFontSize(1);
                }
                for (int x = 0; x < menuItemCount; x++) //Рисование для каждого пункта элементов.
                {
                    if (x == selectedIndex) {
                        menuFish.setPosition(0, menuY + x * (fontHeight + 5) - 15);
                        menuFish.paint(g);
                        if (language == 0) {
                            drawText(g, traditionalMenus[screenState][x], 120, menuY + ((fontHeight + 5) * x), Graphics.HCENTER | Graphics.TOP, 0);
                        } else if (language == 1) {
                            drawText(g, simplifiedMenus[screenState][x], 120, menuY + ((fontHeight + 5) * x), Graphics.HCENTER | Graphics.TOP, 0);
                        } else {
                            drawText(g, russianMenus[screenState][x], 120, menuY + ((fontHeight + 5) * x), Graphics.HCENTER | Graphics.TOP, 0);
                        }
                    } else {
                        if (language == 0) {
                            drawText(g, traditionalMenus[screenState][x], 120, menuY + ((fontHeight + 5) * x), Graphics.HCENTER | Graphics.TOP, 0);
                        } else if (language == 1) {
                            drawText(g, simplifiedMenus[screenState][x], 120, menuY + ((fontHeight + 5) * x), Graphics.HCENTER | Graphics.TOP, 0);
                        } else {
                            drawText(g, russianMenus[screenState][x], 120, menuY + ((fontHeight + 5) * x), Graphics.HCENTER | Graphics.TOP, 0);
                        }
                    }
                }// конец рисования пунктов меню

                if (screenState == MENU_INIT || screenState == MENU_PAUSE) {
                    drawSoftKeys(g, "Выбор", null);
                    g.drawImage(keyInfoImage, 0, 320 - keyInfoImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                } else {
                    drawSoftKeys(g, null, "Назад");
                }
                if (screenState == MENU_SETTINGS) {
                    menuY = cachedMenuYLocation;
                } //resets menuYLocation

                break;
            case MENU_GAMESCREEN:
                layerManager.paint(g, 0, 0);

                setFontSize(1);

                drawText(g, "Счёт:" + Integer.toString(score), 0, 0, Graphics.TOP | Graphics.LEFT, 1);
                // This shows recordScores[0], the highest stored score, not bestScore.
                drawText(g, "Лучший:" + Integer.toString(recordScores[0]), 0, fontHeight + 10, Graphics.TOP | Graphics.LEFT, 1); //Лучший счёт на 10 пикселей ниже строки счёта

                if (crashed) {
                    // Нарисуйте сообщение о том, как продолжить
                    if (isHighScore(score)) {
                        drawText(g, "Поздравляем", 120, 160 - fontHeight, Graphics.HCENTER | Graphics.TOP, 1);
                        drawText(g, "Ваши рекорды", 120, 160 + fontHeight, Graphics.HCENTER | Graphics.TOP, 1);
                        drawText(g, "Выберите чтобы Продолжить", 120, 160 + 3 * fontHeight, Graphics.HCENTER | Graphics.TOP, 1);
                        drawText(g, "Введите ваше имя", 120, 160 + 5 * fontHeight, Graphics.HCENTER | Graphics.TOP, 1);
                    } else {
                        drawText(g, "Попробуйте ещё раз!", 120, 160 - fontHeight, Graphics.HCENTER | Graphics.TOP, 1);
                        drawText(g, "Выберите чтобы Продолжить", 120, 160 + fontHeight, Graphics.HCENTER | Graphics.TOP, 1);
                        drawText(g, "Начать заново", 120, 160 + 3 * fontHeight, Graphics.HCENTER | Graphics.TOP, 1);
                    }
                    if (language == 0) {
                        drawSoftKeys(g, "繼續", null);
                    } else if (language == 1) {
                        drawSoftKeys(g, "继续", null);
                    } else {
                        drawSoftKeys(g, "Продолжить", "");
                    }
                } else {
                    drawSoftKeys(g, null, "Пауза");
                }
                break;
            case MENU_ENDGAME: // Конец игры
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawText(g, "Игра окончена", 120, 160, Graphics.HCENTER | Graphics.TOP, 0);
                break;
            case MENU_SCREENSAVER:
                // Изображение фона
                setFontSize(1);
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(titleImage, 120, 10, Graphics.HCENTER | Graphics.TOP);
                drawText(g, "Нажмите кнопку для выбора", 120, 160 - fontHeight, Graphics.HCENTER | Graphics.TOP, 1);
                drawText(g, "Продолжить игру", 120, 160 + fontHeight + 5, Graphics.HCENTER | Graphics.TOP, 1);
                drawSoftKeys(g, "Выбор", null);
                break;
            case MENU_FINISHED:
                drawText(g, "Игра закончена", 120, 160, Graphics.HCENTER | Graphics.TOP, 0);
                drawSoftKeys(g, null, "Выход");
                break;
        }
    }


    /**=================================================================================================
     * Действие нажатия клавиши
     * @param keyCode
     */
    protected final void keyPressed(int keyCode) {
        keyPending = true; // обрабатывается в игровом цикле
        pendingKey = keyCode;
    }

    /**=================================================================================================
     * Действие отпускания кнопки
     */
    protected final void keyReleased(int keyCode) {
        if (screenState == MENU_GAMESCREEN) {
            swimUpHeld = false;
            return;
        }

        if (enteringName) {
            // Only digits 2..9 (codes 50..57) enter letters. Pressing the same key again within
            // keyRepeatWindow (1000 ms) replaces the last letter. The base letter is keyCode + 15
            // + 2 × (keyCode - 50): key 2 (50) gives 65 'A', key 3 gives 68 'D', key 6 gives 77
            // 'M', and key 7 gives 80 'P'. Keys 8 and 9 start at 'T' and 'W'.
            boolean isNumericRange = (keyCode > KEY_NUM1 && keyCode <= KEY_NUM9);
            if (isNumericRange) {
                // The cursor steps back and then forward again, so repeated taps never move
                // nameCursor past nameLength.
                if (lastKey == keyCode && keyTimeout > System.currentTimeMillis() && nameCursor > 0) {
                    // Повторное нажатие той же клавиши: выбрать следующую букву на ней
                    nameCursor--;
                    repeatCount++;
                    keyTimeout = System.currentTimeMillis() + keyRepeatWindow;
                    lastKey = keyCode;
                    switch (keyCode) {
                        // Keys 7 and 9 cycle four letters, then the digit itself, then back to the
                        // first letter with repeatCount reset. For example, key 7 gives P, Q, R,
                        // S, 7, P. Key 8 and the rest cycle three letters.
                        case KEY_NUM7:
                            if (repeatCount < 4) {
                                nameChars[nameCursor] = (char) (keyCode + 15 + 2 * (keyCode - KEY_NUM2) + repeatCount);
                                nameCursor++;
                            } else if (repeatCount == 4) {
                                nameChars[nameCursor] = (char) (keyCode);
                                nameCursor++;
                            } else {
                                repeatCount = 0;
                                nameChars[nameCursor] = (char) (keyCode + 15 + 2 * (keyCode - KEY_NUM2));
                                nameCursor++;
                            }
                            break;
                        case KEY_NUM8:
                            if (repeatCount < 3) {
                                nameChars[nameCursor] = (char) ('T' + repeatCount);
                                nameCursor++;
                            } else if (repeatCount == 3) {
                                nameChars[nameCursor] = (char) (keyCode);
                                nameCursor++;
                            } else {
                                repeatCount = 0;
                                nameChars[nameCursor] = 'T';
                                nameCursor++;
                            }
                            break;
                        case KEY_NUM9:
                            if (repeatCount < 4) {
                                nameChars[nameCursor] = (char) ('W' + repeatCount);
                                nameCursor++;
                            } else if (repeatCount == 4) {
                                nameChars[nameCursor] = (char) (keyCode);
                                nameCursor++;
                            } else {
                                repeatCount = 0;
                                nameChars[nameCursor] = 'W';
                                nameCursor++;
                            }
                            break;
                        default:
                            if (repeatCount < 3) {
                                nameChars[nameCursor] = (char) (keyCode + 15 + 2 * (keyCode - KEY_NUM2) + repeatCount);
                                nameCursor++;
                            } else if (repeatCount == 3) {
                                nameChars[nameCursor] = (char) (keyCode);
                                nameCursor++;
                            } else {
                                repeatCount = 0;
                                nameChars[nameCursor] = (char) (keyCode + 15 + 2 * (keyCode - KEY_NUM2));
                                nameCursor++;
                            }
                    }
                } else if (nameCursor < nameLength) {
                    repeatCount = 0;
                    keyTimeout = System.currentTimeMillis() + keyRepeatWindow;
                    lastKey = keyCode;
                    switch (keyCode) {
                        case KEY_NUM1:
                            nameChars[nameCursor] = '-';
                            nameCursor++;
                            break;
                        case KEY_NUM8:
                            nameChars[nameCursor] = 'T';
                            nameCursor++;
                            break;
                        case KEY_NUM9:
                            nameChars[nameCursor] = 'W';
                            nameCursor++;
                            break;
                        default:
                            nameChars[nameCursor] = (char) (keyCode + 15 + 2 * (keyCode - KEY_NUM2));
                            nameCursor++;
                    }
                }
            } else if ((keyCode == -8 || keyCode == -6) && nameCursor > 0) {
                nameCursor--;
                nameChars[nameCursor] = ' ';
                keyTimeout = System.currentTimeMillis(); // Следующее нажатие начнет новую букву
            } else if (keyCode == -4) {
                keyTimeout = System.currentTimeMillis(); // Следующее нажатие начнет новую букву
            } else if (keyCode == -5) {
                if (nameCursor >= 1) {
                    enteringName = false; //Ввод завершен
                }
            }
        }
    }

    /**=================================================================================================
     * Действие нажатия указателя
     * @param x
     * @param y
     */
    public final void pointerPressed(int x, int y) {
        // Нажатие в области левой или правой функциональной кнопки
        if (x > 0 && x < (240 / 3) && (y > 320 - 30 && y < 320)) {
            // The bottom 30 px act as soft keys: the left third as left and the right third as
            // right. In name entry the left zone calls keyReleased, because letters are edited on
            // release.
            if (screenState == MENU_ENTERNAME) {
                keyReleased(-6);
            } else {
                keyPressed(-6);
            }
            return;
        } else if (x > (240 / 3) * 2 && x < 240 && (y > 320 - 30 && y < 320)) {
            keyPressed(-7);
            return;
        } else {
            // Нажатие на пункт меню или стрелки прокрутки
            switch (screenState) {
                case MENU_INIT:
                    // Найти пункт меню, на который пришлось нажатие
                    for (int i = 0; i < menuItemCount; i++) {
                        // The hit test uses the Russian item length × fontWidth whatever the
                        // language, with rows fontHeight + 5 apart from menuY. -5 goes through
                        // getGameAction, so a tap selects only where that code maps to FIRE.
                        if (x > (120 - ((russianMenus[0][i].length() / 2) * fontWidth)) && x < (120 + ((russianMenus[0][i].length()) * fontWidth)) && y > (menuY + (i * (fontHeight + 5))) && y < (menuY + (i * (fontHeight + 5))) + fontHeight) {
                            selectedIndex = i; // Обновить активный menu item
                            keyPressed(-5);     // Выбор меню
                        }
                    }
                    break;
                case MENU_PAUSE:
                    for (int i = 0; i < menuItemCount; i++) {
                        if (x > (120 - ((russianMenus[1][i].length() / 2) * fontWidth)) && x < (120 + ((russianMenus[0][i].length()) * fontWidth)) && y > (menuY + (i * (fontHeight + 5))) && y < (menuY + (i * (fontHeight + 5))) + fontHeight) {
                            selectedIndex = i;
                            keyPressed(-5);
                        }
                    }
                    break;
                case MENU_SETTINGS: {
                    // Пункты меню звука расположены ниже заголовка
                    int baseY = menuY + (fontHeight + 5);
                    setFontSize(1);                     // Пункты нарисованы мелким шрифтом, как в paint
                    for (int i = 0; i < menuItemCount; i++) {
                        if (x > (120 - ((russianMenus[2][i].length() / 2) * fontWidth)) && x < (120 + ((russianMenus[0][i].length()) * fontWidth)) && y > (baseY + (i * (fontHeight + 5))) && y < (baseY + (i * (fontHeight + 5))) + fontHeight) {
                            selectedIndex = i;
                            soundSelection = i;
                            volumeLevel = i;
                            setVolume(0);       // Громкость сразу, как при выборе клавишами
                            keyPressed(-5);
                        }
                    }
                    setFontSize(0);                     // Вернуть шрифт, оставленный paint
                    break;
                }
                case MENU_ABOUT:
                case MENU_HELP:
                    // Taps at x 78..115 or 125..162 in the bottom 50 px scroll. -1 and -2 also go
                    // through getGameAction and must map to UP and DOWN.
                    if (x > 78 && x < 115 && y < 320 && y > (320 - 50)) {
                        keyPressed(-1); // прокрутка вверх
                    } else if (x > 125 && x < 162 && y < 320 && y > (320 - 50)) {
                        keyPressed(-2); // прокрутка вниз
                    }
                    break;
            }
        }
    }

    /**
     * hideNotify switches to pause without resetMenu, so the item count and position are
     * recomputed here.
     */
    protected final void showNotify() {
        // Возврат на экран паузы: пересчитать меню.
        if (screenState == MENU_PAUSE) {
            resetMenu();
        }
    }

    /**
     * A running game goes to pause. Any other screen except pause and the screensaver, including a
     * crashed game, is saved in previousScreen and replaced by the screensaver. handleAction later
     * returns to the saved screen.
     */
    protected final void hideNotify() {
        stopSound();
        if (screenState == MENU_GAMESCREEN && !crashed) {
            screenState = MENU_PAUSE;
        } else if (screenState != MENU_SCREENSAVER && screenState != MENU_PAUSE) {
            previousScreen = screenState;
            screenState = MENU_SCREENSAVER;
        }
    }

    /** Грузит заголовок изображения
     *
     */
    private void loadTitleImage() {
        titleImage = null;
        try {
            titleImage = Image.createImage("/title.png");
        } catch (Exception ex) {
            System.out.println("Исключение при загрузке изображений" + ex.getMessage());
        }
    }

    /**=================================================================================================
     * Грузит изображение для использования в игре
     * @param set
     */
    private void loadImages(int set) {
        try {
            switch (set) {
                case 1:		// Грузит изображения заставки и меню
                    if (usePartnerLogo) {
                        splashImages[0] = Image.createImage("/partnerLogo.png");		// Партнерский логотип
                    } else {
                        splashImages[0] = Image.createImage("/lg.png");				// логотип разработчика
                    }
                    splashImages[1] = Image.createImage("/splash.png");		// Заставка
                    // Главные меню и изображения на экранах о помощи и об игре.

                    backgroundImage = Image.createImage("/bg.png");			// Задний фон
                    keyInfoImage = Image.createImage("/keyInfo.png");	// Подсказка по клавишам
                    titleImage = Image.createImage("/title.png");			// заголовок
                    arrowsImage = Image.createImage("/arrows.png");		// Стрелки прокрутки
                    fishImage = Image.createImage("/player.png");			// Спрайт рыбы
                    // The player fish shares the menu fish image.
                    playerFishImage = fishImage;
                    break;
                case 2:		// Грузит изображения для самой игры
                    bubbleImage = Image.createImage("/bubble.png");		// bubble
                    sharkImage = Image.createImage("/shark.png");			//Акула спрайт
                    tilesImage = Image.createImage("/tiles.png");			// Грузит тайлы местности
                    seaweedImage = Image.createImage("/tallseaweedframes.png");	// Кадры водорослей
                    break;
            }
        } catch (Exception ex) {
            System.out.println("Исключение при загрузке изображений" + ex.getMessage() + " в государственных" + set);
        }
    }

    /**=================================================================================================
     * Удаляет изображения для освобождения памяти
     * @param set
     */
    private void unloadImages(int set) {
        try {
            switch (set) {
                case 1:		// Изображения заставки
                    splashImages[0] = null;
                    splashImages[1] = null;
                    break;
                case 2:		// Изображения игры и меню
                    playerFishImage = null;
                    bubbleImage = null;
                    sharkImage = null;
                    tilesImage = null;
                    // Главные фоновые изображения меню
                    fishImage = null;
                    titleImage = null;
                    arrowsImage = null;
                    backgroundImage = null;
                    break;
            }
            System.gc();
        } catch (Exception ex) {
            System.out.println("Исключение при загрузке изображений" + ex.getMessage() + " в государственных" + set);
        }
    }

    /**=================================================================================================
     * Управление действием
     */
    private void handleAction() {

        int currentScreen = screenState;

        // Any confirm on the screensaver returns to the screen it interrupted.
        if (currentScreen == MENU_SCREENSAVER) {
            screenState = previousScreen;
            return;
        }

        if (currentScreen == MENU_INIT) {
            switch (selectedIndex) {
                case 0:     // Стартовая игра
                    stopSound();
                    screenState = MENU_GAMESCREEN;
                    crashed = false;
                    // Game images must be loaded before resetGame builds sprites from them.
                    loadImages(2);
                    resetGame();			//Инициализация пространства для игрового цикла
                    return;
                case 1:     // Таблица очков
                    continueFlag = 0;
                    screenState = MENU_HIGHSCORES;
                    break;
                case 2:     // Меню звука
                    screenState = MENU_SETTINGS;
                    resetMenu();
                    continueFlag = 0;
                    selectedIndex = soundSelection;
                    // The sound question stores 1 for on, so the cursor is placed on the current
                    // volume level instead.
                    if (selectedIndex == 1) {
                        selectedIndex = volumeLevel;
                    }
                    break;
                case 3:     // Справка
                    totalLineCount = wrapText(helpText, 230, 1);     // Подсчитать общее число строк для обертывания
                    scrollOffset = 0;
                    screenState = MENU_HELP;		// Показать экран помощи.
                    break;
                case 4:     // Информация об игре
                    totalLineCount = wrapText(aboutText, 230, 1);    // Получаем фактическое количество линий для разворачивания
                    scrollOffset = 0;
                    screenState = MENU_ABOUT;		// Переход к экрану информации об игре.
                    break;
                case 5:     // Выход
                    totalLineCount = wrapText(exitConfirmPrompt, 230, 1); // Получаем фактическое количество линий для оборачивания
                    scrollOffset = 0;          			           // Сброс в позицию исходного смещения
                    screenState = MENU_EXIT_APP;
                    break;
            }
            return;
        }

        if (currentScreen == MENU_PAUSE) {
            switch (selectedIndex) {
                case 0:	// Возвращение в игру
                    screenState = MENU_GAMESCREEN;
                    break;
                case 1:     // Меню звука
                    screenState = MENU_SETTINGS;
                    resetMenu();
                    selectedIndex = soundSelection;
                    if (selectedIndex == 1) {
                        selectedIndex = volumeLevel;
                    }
                    continueFlag = 1;
                    break;
                case 2:		// Выйти из игры
                    totalLineCount = wrapText(exitPrompt, 230, 1);  // Считаем кол-во строк для обертывания
                    scrollOffset = 0;			// Сброс смещения
                    screenState = MENU_EXIT;	//Переход к вопросу о выходе
                    break;
            }
            return;
        }

        if (currentScreen == MENU_GAMESCREEN) {
            if (crashed) {

                // isHighScore uses >=, so tying the fifth score qualifies, and with an all-zero
                // table every score qualifies. Otherwise the game restarts at once on the same
                // screen.
                if (isHighScore(score)) {
                    screenState = MENU_ENTERNAME;	// Запрос имени
                    // Очистить символы ввода.
                    for (int a = nameLength - 1; a >= 0; a--) {
                        nameChars[a] = ' ';
                    }
                    nameCursor = 0;
                    enteringName = true;
                } else {
                    if (score > bestScore) {
                        bestScore = score;
                    }
                    crashed = false;			// Enable Continue
                    resetGame();
                }
            }
        } else if (currentScreen == MENU_EXIT) {
            // Перейти в главное меню
            screenState = MENU_INIT;
            resetMenu();
        } else if (currentScreen == MENU_EXIT_APP) {
            // Выйти из игры
            running = false;
        } else if (currentScreen == -2) {
            // Звук включен, перейти к заставке
            soundSelection = 1;

            screenState = MENU_SPLASH;

            splashStep = 0;
            lastTickTime = System.currentTimeMillis();
        }
    }

    /**=================================================================================================
     * Устанавливает размер шрифта
     * @param size
     */
    private static void setFontSize(int size) { // размер шрифта, используемого для рисования текста
        // Only sizes 0 and 1 exist, and any other value keeps the previous metrics. These widths
        // are per-character estimates for wrapping and hit tests; drawString uses the device font.
        if (size == 0) {			//Большие размеры
            fontWidth = 16;
            fontHeight = 16;
        } else if (size == 1) {	//Маленькие размеры
            fontHeight = 12;
            fontWidth = 12;
        }
    }

    /**=================================================================================================
     * Разбивает текст на строки и возвращает их количество
     * @param str
     * @param maxWidth
     * @param small
     * @return
     */
    private int wrapText(String str, int maxWidth, int small) {
        // Wraps greedily by character count × 12 px, keeping the break character at the line end
        // and treating '~' as a forced break. The array holds 150 lines. Worked example: the
        // 24-character exit prompt at 230 px reaches 240 on the 20th character. It breaks after
        // the space at count 19, and the rest, "игры?", ends the text, so it returns 2.
        setFontSize(1);
        int currentNumLines = 0;
        int lastSpace = 0;
        int currentNumChars = 0;
        int nextLastSpace = 0;
        char currentChar;
        String line = "";  // текст линии для проверки и сохранения

        wrappedLines = new String[150];

        for (int i = 0; i < str.length(); i++) {
            currentChar = str.charAt(i);
            currentNumChars++;
            line = line + str.charAt(i);
            int currentWidth;
            currentWidth = line.length() * fontWidth;

            // Keep track of the last possible place to break the line.
            if (currentChar == ' ' || currentChar == '.' || currentChar == '!' || currentChar == '?' || currentChar == ',' || currentChar == '-' || currentChar == '=') {
                nextLastSpace = i; //Remember last space step
                lastSpace = currentNumChars;
            }

            // The '~' itself is not output. At the start of a line it is skipped without producing
            // an empty line.
            if (currentChar == '~') { //Special Formatting Indicator to allow for line breaks
                if (currentNumChars != 1) { // Skip a '~' at the front of the line.
                    wrappedLines[currentNumLines] = (line.length() > 0 ? line.substring(0, line.length() - 1) : "");
                    currentNumLines++;
                }
                currentNumChars = 0;
                lastSpace = 0;
                line = "";
            }

            // Line is full or the text has ended
            if (currentWidth >= maxWidth || i >= str.length() - 1) {
                if (lastSpace > 0) // There is a place to break
                {
                    if (currentWidth < maxWidth) { // If the last word finishes the set line then by all means include it.
                        wrappedLines[currentNumLines] = line;
                        currentNumLines++;
                        return currentNumLines;
                    } else {
                        wrappedLines[currentNumLines] = line.substring(0, lastSpace);
                        // The loop's i++ resumes scanning just after the break character.
                        i = nextLastSpace;
                        currentNumLines++;
                        currentNumChars = 0;
                        lastSpace = 0;
                        line = "";
                    }
                } else  // Without spaces
                {
                    if (currentWidth < maxWidth) {
                        wrappedLines[currentNumLines] = line;
                        currentNumLines++;
                        return currentNumLines;
                    }
                    // With no break character the line holds one character too many, so the last
                    // character is dropped and i-- rescans it on the next line.
                    wrappedLines[currentNumLines] = (line.length() > 0 ? line.substring(0, line.length() - 1) : "");
                    i--;
                    currentNumLines++;
                    line = "";
                    currentNumChars = 0;
                    lastSpace = 0;
                }
            }
        }
        return currentNumLines;
    }

    /**=================================================================================================
     * Draws formatted text that is "wrapped" so that the user can scroll through to read more.
     * Lines are centered at x = 120.
     * @param g - The context used for drawing to the display.
     * @param x - Not used.
     * @param y - The pixel-based y coordinate of the first line.
     * @param hljustify - Not used.
     * @param vjustify - Not used.
     * @param maxWidth - Not used.
     * @param maxHeight - Used to limit the height of the text to ensure the text fits properly on the screen.
     */
    private void drawWrappedLines(Graphics g, int x, int y, int hljustify, int vjustify, int maxWidth, int maxHeight) {
        setFontSize(1);

        // Lines are 12 + 3 + 8 = 23 px apart. Setting visibleLineCount here makes the scroll limit
        // in run depend on the last paint.
        int lineHeight = fontHeight + 3 + 8;
        visibleLineCount = maxHeight / lineHeight;

        for (int i = scrollOffset; i < (scrollOffset + visibleLineCount); i++) {
            if (wrappedLines[i] != null) {
                drawText(g, wrappedLines[i], 120, (y + ((i - scrollOffset) * (lineHeight))), Graphics.HCENTER | Graphics.TOP, 1);
            }
        }
    }

    /**=================================================================================================
     * Использует метод drawString класса графики и добавляет к нему обводку
     * @param g
     * @param text
     * @param x
     * @param y
     * @param justification
     * @param color
     */
    private static void drawText(Graphics g, String text, int x, int y, int justification, int color) {
        int shadowColor = 0, textColor = 16777215;
        boolean drawShadow = false;
        if (color == 0) { // Цвет для заголовков и пунктов меню
            drawShadow = true;
            shadowColor = 131705;
            textColor = 196581;
        } else if (color == 1) { // Белый текст с обводкой
            drawShadow = true;
            shadowColor = 402307;
            textColor = 16777215;
        }

        if (text.length() > 0) {
            // Four diagonal copies give a 1 px outline, with the text drawn on top. Empty text
            // draws nothing. A colour other than 0 or 1 gives plain white text without an outline.
            if (drawShadow) { // Рисуем текст со сдвигом в четыре стороны, чтобы получить обводку
                g.setColor(shadowColor);
                g.drawString(text, x - 1, y - 1, justification);
                g.drawString(text, x - 1, y + 1, justification);
                g.drawString(text, x + 1, y + 1, justification);
                g.drawString(text, x + 1, y - 1, justification);
            }
            g.setColor(textColor);
            g.drawString(text, x, y, justification);
        }
    }

    /**=================================================================================================
     * Подготавливает пункты меню текущего экрана для рисования.
     */
    private void resetMenu() {
        // This is valid only while screenState is 0, 1 or 2, because it indexes the menu tables.
        if (language == 0) {
            menuItemCount = traditionalMenus[screenState].length;
        } else if (language == 1) {
            menuItemCount = simplifiedMenus[screenState].length;
        } else {
            menuItemCount = russianMenus[screenState].length;
        }

        setFontSize(0);
        menuY = 10 + titleImage.getHeight() + fontHeight; // ниже заголовка
        selectedIndex = 0;       // Value 0 represent first item and so on.
    }

    /**=================================================================================================
     * Display Soft key menu text
     * @param g 	 - The context used for drawing to the display.
     * @param leftKey 	 - The string for the screen-left soft key (e.g. "Select", "Options", etc.)
     * @param rightKey 	 - The string for the screen-right soft key (e.g. "Cancel", "Back", etc.)
     */
    private void drawSoftKeys(Graphics g, String leftKey, String rightKey) {
        setFontSize(1);
        if (leftKey != null) {
            drawText(g, leftKey, leftButtonX, buttonY + 2, Graphics.TOP | Graphics.LEFT, 1);
        }
        if (rightKey != null) {
            drawText(g, rightKey, rightButtonX, buttonY + 2, Graphics.TOP | Graphics.RIGHT, 1);
        }
        // The font is left at the large size, so callers that draw afterwards set it again.
        setFontSize(0);

    }

    /**=================================================================================================
     * Загружает рекорды из хранилища
     */
    private void loadRecords() {
        try {
            // Получить количество рекордов
            int numRecords = scoreStore.getNumRecords();
            // Если записей нет, то надо создать пустые записи
            // An empty store gets the five default records.
            if (numRecords == 0) {
                saveRecords(true);
                return;
            }
            // The comparator sorts ascending, and filling from index 4 downward puts the highest
            // score in [0] and the lowest in [4]. For example, stored 0, 0, 10, 30, 50 gives [0] =
            // 50 and [4] = 0. saveRecords always writes exactly five records, which keeps z within
            // 0..4. The store is closed at the end, so callers reopen it before the next use.
            RecordEnumeration re = scoreStore.enumerateRecords(null, this, false);// Обработчик перечисления
            int z = 4;
            while (re.hasNextElement()) {
                // Получить всю запись
                byte[] raw = re.nextRecord();
                // Создать поток ввода данных из записи
                ByteArrayInputStream bais = new ByteArrayInputStream(raw, 0, raw.length);
                DataInputStream dis = new DataInputStream(bais);

                // Добавить записи в наши массивы и закрыть входной поток
                recordScores[z] = dis.readInt();
                recordNames[z] = dis.readUTF();
                dis.close();
                // Update
                z--;
            }
            re.destroy();                       // Освободить перечисление
            scoreStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("Проблема в музыкальном магазине" + ex);
        }
    }

    /**=================================================================================================
     * Сохраняет текущие очки и имена из наших массивов рекордов.
     */
    private void saveRecords(boolean eraseRecords) {
        try {
            // With false, the store is deleted and recreated, so the five records replace the old
            // ones instead of being appended. With true (empty store), defaults are written into
            // the store that is already open.
            if (!eraseRecords) {
                // Удалить хранилище со всеми записями и создать его заново
                RecordStore.deleteRecordStore("Оценка акул");
                scoreStore = RecordStore.openRecordStore("Оценка акул", true);
            }

            for (int x = 0; x < 5; x++) {
                if (eraseRecords) {
                    recordNames[x] = "XXX";
                    recordScores[x] = 0;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                // Записать очки и имя
                dos.writeInt(recordScores[x]);
                dos.writeUTF(recordNames[x]);
                dos.close();

                byte[] raw = baos.toByteArray();

                // Добавить запись и сохранить в RMS
                scoreStore.addRecord(raw, 0, raw.length);
            }

            scoreStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("Запись в магазин письма" + ex);
        }
    }

    /**=================================================================================================
     * Проверяет, попадает ли счет в таблицу рекордов (не меньше пятого результата).
     * @param score
     * @return
     */
    private boolean isHighScore(int score) {
        // Возвращает правда если переменная score не меньше, чем у 5 игрока
        return score >= recordScores[4];
    }

    /**=================================================================================================
     * Save score for a player after game over.
     * @param score
     */
    private void saveScore(int score) {
        // Overwrites the lowest entry [4] with the six raw name characters, trailing spaces
        // included. The store is then rewritten, reopened because saveRecords closes it, and
        // reloaded so the table is sorted again.
        recordScores[4] = score;
        recordNames[4] = new String(nameChars);
        try {
            saveRecords(false);
            // Open record store again
            scoreStore = RecordStore.openRecordStore("Оценка акул", true);
            loadRecords();
        } catch (Exception ex)
        {
            System.out.println(" Выключение звука в музыкальном магазине" + ex.getMessage());
        }
    }

    /**=================================================================================================
     * Этот метод сравнивает два значения (используется для сортировки записей)
     */
    public final int compare(byte[] rec1, byte[] rec2) {
        // Only the leading score int is read, in ascending order. If a read fails, that score
        // counts as 0.
        ByteArrayInputStream bais = new ByteArrayInputStream(rec1);
        DataInputStream dis = new DataInputStream(bais);

        ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
        DataInputStream dis2 = new DataInputStream(bais2);

        int score1 = 0, score2 = 0;
        try {
            score1 = dis.readInt();
            score2 = dis2.readInt();
        } catch (EOFException e) {
            System.out.println(e);
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        if (score1 == score2) {
            return RecordComparator.EQUIVALENT;
        } //Возврат 0
        if (score1 < score2) {
            return RecordComparator.PRECEDES;
        } //Возврат -1

        return RecordComparator.FOLLOWS; //возврат 1
    }

    /**=================================================================================================
     * Этот метод создает спрайты и слои и сбрасывает состояние для запуска игрового цикла.
     */
    private void resetGame() {
        // Сброс состояния
        boostActive = false;
        score = 0;
        bubbleIndex = 0;
        generatedLayers = 0;
        topState = 1;
        bottomState = 1;
        topHeight = -2;
        bottomRow = 0;
        viewX = 0;
        lastSpawnX = 0;

        // Окно просмотра
        spare = 0;
        viewMaxWidth = 240;
        viewMaxHeight = 288;
        viewX = 0;
        viewY = 0;
        viewWidth = viewMaxWidth;
        // The view is the full 320 px screen over 288 px of terrain.
        viewHeight = 320;
        bottomRow = 17;
        bottomTerrainRows = new int[15];
        topTerrainRows = new int[15];

        // Создайте спрайт рыбы игрока
        playerFish = new Fish(playerFishImage, 67, 40);
        playerFish.setRefPixelPosition(60, 0);      // Начальная позиция рыбы
        playerFish.setMaxSpeedX(175);
        playerFish.setSpeedX(130);
        playerFish.setFrameSequence(frameSequence); // Задание кадров последовательности в анимации рыбы.

        // Создать аниматор для спрайта рыбы
        playerAnimator = new SpriteAnimator(playerFish, frameSequence, 1, 20);

        // Установить фоновые изображения
        backgroundSpriteA = new Sprite(backgroundImage);
        backgroundSpriteA.setPosition(0, -54);
        backgroundSpriteA.setVisible(true);
        // The mirrored copy sits right after A, so the edges match at both joins.
        Image bgFlip = Image.createImage(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), Sprite.TRANS_MIRROR);
        backgroundSpriteB = new Sprite(bgFlip);
        backgroundSpriteB.setPosition(backgroundImage.getWidth(), -54);
        backgroundSpriteB.setVisible(true);
        activeBackground = backgroundSpriteA;

        // Create shark sprites
        sharks = new Fish[4];
        sharkAnimators = new SpriteAnimator[4];
        sharkFromTop = new boolean[4];

        for (int i = 0; i < 4; i++) {
            Fish sharkFish = new Fish(sharkImage, 94, 35);
            // The centre reference pixel is what the spawn coordinates position.
            sharkFish.defineReferencePixel(47, 17);        // Опорная точка в центре акулы
            sharkFish.setVisible(false);                // акула появится позже
            sharks[i] = sharkFish;

            sharkAnimators[i] = new SpriteAnimator(sharks[i], null, 1, 20);
            sharkAnimators[i].start();
        }

        // Creates bubbles around the player fish
        bubbles = new Sprite[16];
        for (int i = 0; i < 16; i++) {
            Sprite bubble = new Sprite(bubbleImage, 8, 8);
            bubble.defineReferencePixel(8 / 2, 8 / 2);
            bubble.setVisible(false);
            bubbles[i] = bubble;
        }

        // Создание водорослей волны A
        seaweedA = new Sprite[15];
        for (int i = 0; i < 15; i++) {
            Sprite seaweed = new Sprite(seaweedImage, 24, 32);
            seaweed.defineReferencePixel(24 / 2, 32 / 2); // Опорная точка в центре
            seaweed.setVisible(false);
            seaweedA[i] = seaweed;
        }

        // Создание водорослей волны B
        seaweedB = new Sprite[15];
        for (int i = 0; i < 15; i++) {
            Sprite seaweed2 = new Sprite(seaweedImage, 24, 32);
            seaweed2.defineReferencePixel(24 / 2, 32 / 2); // Опорная точка в центре
            seaweed2.setVisible(false);
            seaweedB[i] = seaweed2;
        }

        // Создать слои местности
        terrainA = new TiledLayer(15, 18, tilesImage, 16, 16);


        // Generate terrain for terrainA
        generateTerrain(terrainA);
        terrainB = new TiledLayer(15, 18, tilesImage, 16, 16);
        generateTerrain(terrainB);
        // This is 15 × 16 = 240 px, so B starts right after A.
        terrainB.setPosition(240, 0);
        currentTerrain = terrainA;

        // Слои в порядке от ближнего к дальнему
        layerManager = new LayerManager();
        // LayerManager paints index 0 on top. The order is fish, sharks, bubbles, seaweed A,
        // terrain, seaweed B behind the terrain, and the backgrounds last.
        layerManager.append(playerFish); 	  		 // "Ближе" всех

        for (int i = 0; i < 4; i++) {
            layerManager.append(sharks[i]);
        }

        // append the bubbles
        for (int i = 0; i < 16; i++) {
            layerManager.append(bubbles[i]);

        }

        // Добавить водоросли волны A
        for (int i = 0; i < 15; i++) {
            layerManager.append(seaweedA[i]);
        }

        // Добавить слои местности
        layerManager.append(terrainA);
        layerManager.append(terrainB);


        for (int i = 0; i < 15; i++) {
            layerManager.append(seaweedB[i]);
        }

        // Добавить спрайты фоновых изображений
        layerManager.append(backgroundSpriteA);
        layerManager.append(backgroundSpriteB);		// "Дальше" всех
    }

    /**=================================================================================================
     * Заполняет слой местности случайно сгенерированными тайлами дна, потолка и растений.
     * @param layer The layer to be generated.
     */
    private void generateTerrain(TiledLayer layer) {
        // Очистить уровень
        layer.fillCells(0, 0, 15, 17, 0);

        for (int i = 0; i < 15; i++) {
            int newBottomState; // 0 = вниз, 1 = ровно, 2 = вверх


            // Дно не может подняться выше 9-й строки или сразу после спуска
            boolean bottomBlockedUp = (bottomRow - 1 < 9 || bottomState == 0);
            // Дно не может опуститься ниже последней строки или сразу после подъема
            boolean bottomBlockedDown = (bottomRow + 1 >= 18 || bottomState == 2);

            // If both directions are blocked the column is flat. If one side is blocked, 1 +
            // nextRandom(2) gives flat or up, and nextRandom(2) gives down or flat.
            if (bottomBlockedDown && bottomBlockedUp) {
                newBottomState = 1;
            } else if (bottomBlockedDown) {
                newBottomState = 1 + nextRandom(2);
            } else if (bottomBlockedUp) {
                newBottomState = nextRandom(2);
            } else {
                newBottomState = nextRandom(3);
            }

            switch (newBottomState) {
                // Going down places the slope tile in the old row and then lowers the row. Going
                // up (case 2) raises the row first and places the slope in the new row. Either way
                // bottomTerrainRows holds the row of the surface tile.
                case 0:
                    // Вниз
                    // Поместите тайл склона в текущую строку столбца, а потом почву ниже
                    bottomTerrainRows[i] = bottomRow;
                    layer.setCell(i, bottomRow, 3);
                    layer.fillCells(i, bottomRow + 1, 1, 18 - bottomRow - 1, 2);
                    bottomRow++;                           // сдвинуть дно на 1 ряд вниз
                    break;
                case 1:
                    // плоская
                    bottomTerrainRows[i] = bottomRow;
                    // Ставим тайл поверхности в текущую строку столбца и заполняем почву ниже
                    layer.setCell(i, bottomRow, 11);
                    if (bottomRow + 1 < 18) {
                        layer.fillCells(i, bottomRow + 1, 1, 18 - bottomRow - 1, 2);
                    }
                    break;
                case 2:
                    // Вверх
                    // Дно сначала поднимается на строку, затем ставится тайл и почва ниже.
                    bottomRow--;
                    layer.setCell(i, bottomRow, 1);
                    bottomTerrainRows[i] = bottomRow;
                    layer.fillCells(i, bottomRow + 1, 1, 18 - bottomRow - 1, 2);
                    break;
            }

            // Смещение строки растения от поверхности дна
            int plantOffset = nextRandom(18 - bottomRow);

            if (plantOffset > 0 && nextRandom(10) < 7) // вероятность 0.7
            {
                // случайный тайл растения
                int plant = 7 + nextRandom(3);

                layer.setCell(i, bottomRow + plantOffset, plant); // Ставим тайл растения в столбце на случайной строке
            }

            layer.fillCells(0, 17, 15, 1, 10);

            bottomState = newBottomState;

            // generatedLayers counts calls, one per layer, and resetGame resets it to 0. Ceilings
            // appear only from the fifth layer. Worked example: resetGame's two layers bring it to
            // 2, and two in-game regenerations bring it to 4. The fifth layer is the first with a
            // ceiling, and by then the game loop has already set difficulty.
            if (generatedLayers > 3) {
                // Do top generation
                // Потолок не может подняться выше строки -2 или сразу после спуска
                boolean topBlockedUp = (topHeight - 1 <= -3 || topState == 0);
                // Потолок не может опуститься ближе чем на difficulty строк к дну или сразу после подъема
                boolean topBlockedDown = (topHeight + 1 >= bottomRow - difficulty || topState == 2);

                int newTopState; // 0 = вниз, 1 = ровно, 2 = вверх

                if (topBlockedDown && topBlockedUp) {
                    newTopState = 1;
                } else if (topBlockedDown) {
                    newTopState = 1 + nextRandom(2);
                } else if (topBlockedUp) {
                    newTopState = nextRandom(2);
                } else {
                    newTopState = nextRandom(3);
                }

                switch (newTopState) {
                    // Tiles are written only once topHeight is at least 1, with rows
                    // 1..topHeight-1 filled above the edge tile and row 0 left empty. At 0 or
                    // below nothing is drawn, and topTerrainRows[i] keeps its earlier value.
                    case 0:
                        // вниз
                        topHeight++;
                        if (topHeight >= 1) {
                            layer.setCell(i, topHeight, 4);
                            topTerrainRows[i] = topHeight;
                            layer.fillCells(i, 1, 1, topHeight - 1, 2);
                        }
                        break;
                    case 1:
                        // flat
                        if (topHeight >= 1) {
                            topTerrainRows[i] = topHeight;
                            // Ceiling tile into current row of column and fill above
                            layer.setCell(i, topHeight, 12);
                            layer.fillCells(i, 1, 1, topHeight - 1, 2);
                        }
                        break;
                    case 2:
                        // вверх
                        if (topHeight >= 1) {
                            layer.setCell(i, topHeight, 6);
                            topTerrainRows[i] = topHeight;
                            layer.fillCells(i, 1, 1, topHeight - 1, 2);
                        }
                        // Going up draws the edge tile in the old row and then raises it, the
                        // mirror image of the bottom's order.
                        topHeight--;
                        break;
                }
                topState = newTopState;
            }
        }
        generatedLayers++;
    }

    /**=================================================================================================
     * Этот метод загружает звуковые файлы для игры
     */
    private void loadSounds() {
        try {
            players = new Player[4];
            for (int i = 0; i < 4; i++) {
                InputStream inputStream = this.getClass().getResourceAsStream(musicFiles[i]);
                // The MIME type is chosen from the file extension. Every player is realized up
                // front, and the initial volume is 30.
                if (musicFiles[i].endsWith("mid")) {
                    players[i] = Manager.createPlayer(inputStream, "audio/midi");
                } else {
                    players[i] = Manager.createPlayer(inputStream, "audio/wav");
                }
                players[i].realize();
            }
            currentTrack = -1;					// -1: ни один трек еще не играл
            volumeLevel = 1;
            setVolume(0);
        } catch (Exception ex) {
            System.out.println(" Выключение звука при загрузке" + ex);
            ex.printStackTrace();
        }
    }

    /**=================================================================================================
     * Этот метод задает громкость по уровню volumeLevel (уровень * 30).
     */
    private void setVolume(int changeDirection) {
        // The level is volumeLevel × 30, giving 30, 60 or 90 on the 0..100 scale, applied to track
        // 0 only. Level 0 leaves the volume unchanged.
        if (volumeLevel != 0) {

            // Получить регулятор громкости главной музыки и задать уровень
            volumeControl = (VolumeControl) players[0].getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(volumeLevel * 30);
            }
        }
    }

    /**=================================================================================================
     * Этот метод воспроизводит звук из массива плееров.
     */
    private void playTrack(int t) {
        // Если сейчас играет другой звук, остановить его.
        if (currentTrack != -1 && currentTrack != t) {
            stopSound();
        }
        try {
            // A different current track is stopped first.
            if (players[t].getState() != Player.PREFETCHED) // если еще не подготовлен
            {
                players[t].prefetch();
            }
            players[t].start();
            currentTrack = t;
        } catch (Exception ex) {
            System.out.println(" Воспроизведение звука исключением" + ex.getMessage());
        }
    }

    /**=================================================================================================
     * Этот метод останавливает текущий звук.
     */
    private void stopSound() {
        try {
            if (currentTrack != -1) {
                // stop is skipped on a closed player.
                if (players[currentTrack].getState() != Player.CLOSED) {
                    players[currentTrack].stop();
                }
            }
        } catch (Exception ex) {
            System.out.println(" Остановить звук исключением" + ex.getMessage());
        }
    }

    /**=================================================================================================
     * Этот метод возвращает случайное число между 0 и диапазоном-1.
     */
    private int nextRandom(int range) {
        // This is a 24-bit linear congruential step. The mask keeps the seed non-negative after
        // the first call, so >>> 8 leaves 0..65535 and the result lies in 0..range-1. range must
        // be positive, because zero throws ArithmeticException. The terrain callers pass 18 - row
        // with row at most 17, so they always pass at least 1. Bubbles, terrain, sharks and
        // seaweed share this one sequence, so any added call shifts every later value.
        randomSeed = ((randomSeed * -554899859) + 11) & 0xffffff;
        return (randomSeed >>> 8) % range;
    }

    /**=================================================================================================
     * Convert integer value into fixed point.
     * @param intValue - int to be converted to fixed point representation.
     * @return - fixed point decimal
     */
    public static int toFixed(int intValue) {
        // Shifts left by 13, so 1 becomes 8192 and 1000 becomes 8192000. Magnitudes of 262144
        // (2^18) and above overflow.
        if (intValue < 0) {
            return -(-intValue << fixedShift);
        }
        else {
            return intValue << fixedShift;
        }
    }

    /**=================================================================================================
     * Convert int value out of fixed point and back into truncated base 10 value.
     * @param fixedValue - the value to be stripped of fractional component.
     * @return - non-fixed point int.
     */
    public static int fromFixed(int fixedValue) {
        // Truncates toward zero. For example, -12288 (-1.5) gives -1, where a plain arithmetic
        // shift would give -2.
        if (fixedValue < 0) {
            return -(-fixedValue >> fixedShift);
        }
        else {
            return fixedValue >> fixedShift;
        }
    }

    /**=================================================================================================
     * Fixed point multiplication.
     * @param val1 - first number to multiply.
     * @param val2 - second number to multiply.
     * @return product in fixed point format.
     */
    public static int fixedMultiply(int val1, int val2) {
        // Multiplies two 13-bit fixed-point values by splitting each into integer and fraction
        // parts, so that no partial product carries 26 fraction bits. Worked example: 1.5 × 2.0 is
        // 12288 × 16384. The integer parts give 1 × 2 shifted to 16384, fraction × integer gives
        // 4096 × 2 = 8192, and the other two terms are 0. The sum is 24576, which is 3.0. The
        // fraction × fraction term is at most 8191 × 8191 = 67092481, which fits in an int.
        if (val1 == 0 || val2 == 0) {
            return 0;
        }

        // Used to determine sign of product.
        boolean negativeVal1 = false;
        boolean negativeVal2 = false;

        if (val1 < 0) {
            negativeVal1 = true;
            val1 = -val1;
        }
        if (val2 < 0) {
            negativeVal2 = true;
            val2 = -val2;
        }

        // Multiply the integer and fractional parts separately to avoid overflow.
        int product = ((val1 >> fixedShift) * (val2 >> fixedShift)) << fixedShift;
        product += (val1 & fixedMask) * (val2 >> fixedShift);
        product += (val1 >> fixedShift) * (val2 & fixedMask);
        product += ((val1 & fixedMask) * (val2 & fixedMask)) >> fixedShift;

        // Determine sign of result.
        if (negativeVal1 ^ negativeVal2) {
            product = -product;
        }
        return product;
    }

    /**=================================================================================================
     * Fixed point division.
     * @param dividend - the value to be divided.
     * @param divisor -  what we'll be dividing by.
     * @return result in fixed point format.
     */
    public static int fixedDivide(int dividend, int divisor) {
        // Divides two fixed-point values with 13 fractional bits. A zero dividend or zero divisor
        // returns before the bit-counting loops, because with no bit set those loops would never
        // stop. A zero divisor saturates to plus or minus Integer.MAX_VALUE. Worked example from
        // the game loop: toFixed(40) = 327680 divided by toFixed(1000) = 8192000. The dividend
        // shifts left 12 to 1342177280, and the divisor drops 16 trailing zeros to 125. The
        // quotient is 10737418, shiftAmount is 13 - 28 = -15, and the result is 327, which is 0.04
        // in this format (0.04 × 8192 ≈ 327.7).
        if (dividend == 0) {
            return 0;
        } else if (divisor == 0) {
            if (dividend < 0) {
                return -Integer.MAX_VALUE;
            } else {
                return Integer.MAX_VALUE;
            }
        }

        // Used to determine sign of product.
        boolean negativeVal1 = false;
        boolean negativeVal2 = false;

        if (dividend < 0) {
            negativeVal1 = true;
            dividend = -dividend;
        }
        if (divisor < 0) {
            negativeVal2 = true;
            divisor = -divisor;
        }

        // Divide the two values.
        int result;

        // Shift the dividend left and the divisor right as far as possible to keep precision.
        int dividendLeadingZeroes = 0;
        int divisorTrailingZeroes = 0;

        // Count leading zeroes of the dividend (below bit 31).
        for (; (dividend & (1 << (30 - dividendLeadingZeroes))) == 0; dividendLeadingZeroes++) {
        }

        // Count trailing zeroes of the divisor.
        for (; (divisor & (1 << divisorTrailingZeroes)) == 0; divisorTrailingZeroes++) {
        }

        // (a·2^L) / (b / 2^T) equals (a/b)·2^(L+T). Shifting by 13 - (L+T) brings the quotient
        // back to 13 fractional bits.
        int shiftAmount = fixedShift - (dividendLeadingZeroes + divisorTrailingZeroes);
        result = (dividend << dividendLeadingZeroes) / (divisor >> divisorTrailingZeroes);

        if (shiftAmount > 0) {
            result = result << shiftAmount;
        } else {
            result = result >> -shiftAmount;
        }

        // Determine sign of result.
        if (negativeVal1 ^ negativeVal2) {
            result = -result;
        }
        return result;
    }

}
