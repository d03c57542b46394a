/*
 * Holds one phrasebook term: its id, sound base name, parent and flag, its text in many languages
 * and, for some of them, a romanized or phonetic reading. getTitle and getReading turn a language
 * code into one of these fields by exact, case-sensitive string match, returning the code itself
 * when nothing matches. For "ja" in both methods, and for "de" in getTitle, they read
 * SharedClass.voice_type on every call to choose the female-voice variant. getSound and getSound2
 * build per-language sound names from the same code. Type, position and a SubScenarioBean are not
 * constructor arguments and are attached afterwards through setters.
 */
package com.drabetia.phrasebook;

class TermBean {
    private String tid;
    private String sound;
    private String parent;
    private String flag;
    private String english;
    private String kk;
    /**
     * Starts at -1, so getType reports -1 for any term whose setType was never called.
     */
    private int type = -1;
    /**
     * Defaults to 0 until setPos is called, so 0 alone cannot tell an unset position from the
     * first one.
     */
    private int position;
    private String spanish;
    private String german;
    private String french;
    private String italian;
    private String japanese;
    private String romaji;
    private String korean;
    private String roman;
    private String zh_Hans;
    private String zh_Hant;
    private String pinyin;
    private String portuguese;
    private String russian;
    private String russianRead;
    private String turkish;
    private String greek;
    private String greekRead;
    private String dutch;
    private String arabic;
    private String arabicRead;
    private String thai;
    private String thaiRead;
    private String indonesian;
    private String vietnamese;
    private String malay;
    private String hindi;
    private String sound2;
    private String englishGB;
    private String englishGBRead;
    private String spanishLA;
    private String germanF;
    private String japaneseF;
    private String romajiF;
    private String hindiRead;
    private String danish;
    private String swedish;
    private String finnish;
    private String norwegian;
    private String polish;
    private String croatian;
    private String czech;
    private String hebrew;
    private String persian;
    private String bengali;

    /**
     * Null until setSubScenarioBean is called.
     */
    private SubScenarioBean subScenarioBean;

    /**
     * Every argument is a String, so a swapped pair still compiles; callers must pass them in
     * exactly this order. kk is what getReading returns for "en". sound2 names the female voice;
     * germanF, japaneseF and romajiF are the texts read when voice_type is "f".
     */
    public TermBean(String tid, String sound, String parent, String flag, String english, String kk, String spanish, String german, String french, String italian, String japanese, String romaji, String korean, String roman,String zh_Hans, String zh_Hant, String pinyin,String portuguese, String russian, String russianRead, String turkish, String greek, String greekRead, String dutch, String arabic, String arabicRead, String thai, String thaiRead,String indonesian, String vietnamese, String malay, String hindi,
                    String sound2, String englishGB, String englishGBRead, String spanishLA, String germanF, String japaneseF, String romajiF, String hindiRead, String danish, String swedish, String finnish, String norwegian, String polish, String croatian, String czech, String hebrew, String persian, String bengali) {
        this.tid = tid;
        this.sound = sound;
        this.parent = parent;
        this.flag = flag;
        this.english = english;
        this.kk = kk;
        this.spanish = spanish;
        this.german = german;
        this.french = french;
        this.italian = italian;
        this.japanese = japanese;
        this.romaji = romaji;
        this.korean = korean;
        this.roman = roman;
        this.zh_Hans = zh_Hans;  //简体
        this.zh_Hant = zh_Hant;  //繁体
        this.pinyin = pinyin;
        this.portuguese = portuguese; //葡萄牙语
        this.russian = russian; //俄语
        this.russianRead = russianRead; //俄语读音
        this.turkish = turkish; //土耳其
        this.greek = greek; //希腊
        this.greekRead = greekRead; //希腊读音
        this.dutch = dutch; //荷兰语
        this.arabic = arabic; //阿拉伯
        this.arabicRead = arabicRead; //阿拉伯读音
        this.thai = thai; //泰语
        this.thaiRead = thaiRead; //泰语读音
        this.indonesian = indonesian; //印尼
        this.vietnamese = vietnamese; //越南
        this.malay = malay; //马来
        this.hindi = hindi; //北印度 印地
        this.sound2 = sound2;
        this.englishGB = englishGB;
        this.englishGBRead = englishGBRead;
        this.spanishLA = spanishLA;
        this.germanF = germanF;
        this.japaneseF = japaneseF;
        this.romajiF = romajiF;
        this.hindiRead = hindiRead;
        this.danish = danish;
        this.swedish = swedish;
        this.finnish = finnish;
        this.norwegian = norwegian;
        this.polish = polish;
        this.croatian = croatian;
        this.czech = czech;
        this.hebrew = hebrew;
        this.persian = persian;
        this.bengali = bengali;


    }

    public String getTid() {
        return tid;
    }

    /**
     * Joins the language code and the stored sound base with an underscore, e.g. code "ja" and
     * base "hello01" give "ja_hello01". Both Chinese codes share one prefix, so "zh_Hans" and
     * "zh_Hant" both give "zh_hello01". Any other code, including one getTitle does not know, is
     * used as given. A null code throws NullPointerException at equals, and a null base yields the
     * text "null" after the underscore.
     */
    public String getSound(String langCodeErr) {
        String sound;
        if (langCodeErr.equals("zh_Hans") || langCodeErr.equals("zh_Hant")){
            sound = "zh"+"_"+this.sound;
        }else {
            sound = langCodeErr + "_" + this.sound;
        }
        return sound;
    }

    /**
     * The female voice's sound name, built like getSound from sound2.
     */
    public String getSound2(String langCodeErr) {
        if (langCodeErr.equals("zh_Hans") || langCodeErr.equals("zh_Hant")){
            return "zh"+"_"+this.sound2;
        }
        return langCodeErr + "_" + this.sound2;
    }

    public String getFlag() {
        return flag;
    }

    public String getParent() {
        return parent;
    }

    // 未知语言时返回语言代码本身
    public String getReading(String langCode) {
        // Only en, en_GB, ja, ko, both Chinese codes, ru, el, ar, th and hi have a reading; a code getTitle
        // knows but this does not, such as "es", also yields the code itself. A matched field may
        // still be null if the constructor got null.
        String title = langCode;
        // Matching is exact and case-sensitive, so "EN" or "en-US" fall through and return the
        // code itself; "en" and "en_US" are aliases for the same reading.
        if (langCode.equals("en") || langCode.equals("en_US")) {
            title = kk;
        } else if (langCode.equals("en_GB") || langCode.equals("en_UK")) {
            title = englishGBRead;
        } else if (langCode.equals("ja")) {
            // The reading follows the current voice type, so the same term can return different
            // romaji from one call to the next if SharedClass.voice_type changes in between.
            title = SharedClass.voice_type.equals("f") ? romajiF : romaji;
        } else if (langCode.equals("ko")) {
            title = roman;
        } else if (langCode.equals("zh_Hans") || langCode.equals("zh_Hant")){  //注音
            title = pinyin;
        } else if (langCode.equals("ru")) {  //俄语
            title = russianRead;
        } else if (langCode.equals("el")) {  //希腊
            title = greekRead;
        } else if (langCode.equals("ar")) {  //阿拉伯
            title = arabicRead;
        } else if (langCode.equals("th")) {  //泰语
            title = thaiRead;
        } else if (langCode.equals("hi")) {
            title = hindiRead;
        }

        return title;
    }

    // 未知语言时返回语言代码本身
    public String getTitle(String langCode) {
        // Codes are compared in order with equals, so a null langCode throws NullPointerException.
        // Some languages accept two codes: en/en_US, en_GB/en_UK, es/es_ES, es_LA/es_419 and
        // nb/no. "es" and "es_LA" return different Spanish fields.
        String title = langCode;
        if (langCode.equals("en") || langCode.equals("en_US")) {
            title = english;
        } else if (langCode.equals("en_GB") || langCode.equals("en_UK")) {
            title = englishGB;
        } else if (langCode.equals("es") || langCode.equals("es_ES")) {
            title = spanish;
        } else if (langCode.equals("es_LA") || langCode.equals("es_419")) {
            title = spanishLA;
        } else if (langCode.equals("de")) {
            // As with Japanese, the German text switches to its female-voice variant only when
            // SharedClass.voice_type equals "f"; any other value gives the default text.
            title = SharedClass.voice_type.equals("f") ? germanF : german;
        } else if (langCode.equals("fr")) {
            title = french;
        } else if (langCode.equals("it")) {
            title = italian;
        } else if (langCode.equals("ja")) {
            title = SharedClass.voice_type.equals("f") ? japaneseF : japanese;
        } else if (langCode.equals("ko")) {
            title = korean;
        } else if (langCode.equals("zh_Hans")){  //简体
            title = zh_Hans;
        } else if (langCode.equals("zh_Hant")){  //繁体
            title = zh_Hant;
        } else if (langCode.equals("pt")){  //葡萄牙语
            title = portuguese;
        } else if (langCode.equals("ru")){  //俄语
            title = russian;
        } else if (langCode.equals("tr")){  //土耳其
            title = turkish;
        }else if (langCode.equals("el")){  //希腊
            title = greek;
        }else if (langCode.equals("nl")){  //荷兰语
            title = dutch;
        }else if (langCode.equals("ar")){  //阿拉伯
            title = arabic;
        }else if (langCode.equals("th")){  //泰
            title = thai;
        }else if (langCode.equals("id")){  //印尼
            title = indonesian;
        }else if (langCode.equals("vi")){  //越南
            title = vietnamese;
        }else if (langCode.equals("ms")){  //马来
            title = malay;
        }else if (langCode.equals("hi")){  //印地
            title = hindi;
        }else if (langCode.equals("da")){
            title = danish;
        }else if (langCode.equals("sv")){
            title = swedish;
        }else if (langCode.equals("fi")){
            title = finnish;
        }else if (langCode.equals("nb") || langCode.equals("no")){
            title = norwegian;
        }else if (langCode.equals("pl")){
            title = polish;
        }else if (langCode.equals("hr")){
            title = croatian;
        }else if (langCode.equals("cs")){
            title = czech;
        }else if (langCode.equals("he")){
            title = hebrew;
        }else if (langCode.equals("fa")){
            title = persian;
        }else if (langCode.equals("bn")){
            title = bengali;
        }

        return title;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Stores any int as given, with no range check; -1 can be set back explicitly.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getPos() {
        return position;
    }

    public void setPos(int position) {
        this.position = position;
    }

    /**
     * Replaces any earlier SubScenarioBean; passing null detaches it.
     */
    public void setSubScenarioBean(SubScenarioBean subScenarioBean) {
        this.subScenarioBean = subScenarioBean;
    }

    public SubScenarioBean getSubScenarioBean() {
        return subScenarioBean;
    }
}
