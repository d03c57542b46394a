/*
 * Holds one category's display title in many languages together with its scenarios, and returns
 * the title for a language code. The constructor stores the titles and allocates a scenario array
 * of the given size whose slots start null. setScenarioBean fills the slots by index.
 * getScenarioBeanArray hands back that same array. getTitle maps a code to one title field, and
 * for German and Japanese it reads SharedClass.voice_type to choose between two titles.
 */
package com.drabetia.phrasebook;

/**
 * One category with a title in each of thirty-four languages and a fixed-size array of its scenarios.
 */
class CategoryBean {
    private String enTitle;
    private String esTitle;
    private String deTitle;
    private String frTitle;
    private String itTitle;

    private String jaTitle;
    private String koTitle;
    private String zhHansTitle;
    private String zhHantTitle;
    private String ptTitle;
    private String ruTitle;
    private String trTitle;
    private String elTitle;

    private String nlTitle;
    private String arTitle;
    private String thTitle;
    private String idTitle;
    private String viTitle;
    private String msTitle;
    private String hiTitle;
    /**
     * The deF and jaF titles are the alternatives getTitle returns when SharedClass.voice_type is
     * "f".
     */
    private String enGBTitle, esLaTitle, deFTitle, jaFTitle, daTitle, svTitle, fiTitle, nbTitle, plTitle, hrTitle,
            csTitle, heTitle, faTitle, bnTitle;

    /**
     * The length is fixed by scenariosSize at construction, and each slot stays null until
     * setScenarioBean fills it.
     */
    private ScenarioBean[] scenarioBeanArray;

    /**
     * The parameter order differs from the field order, with each regional or voice variant right
     * after its base language (en then enGB, es then esLa). Callers must follow this order,
     * because every title is a String and the compiler cannot catch two swapped arguments.
     */
    public CategoryBean( String enTitle,  String enGBTitle,  String esTitle,  String esLaTitle,
                         String deTitle,  String deFTitle,  String frTitle,  String itTitle,
                         String jaTitle,  String jaFTitle,  String koTitle,  String zhHansTitle,
                         String zhHantTitle,  String ptTitle,  String ruTitle,  String trTitle,
                         String elTitle,  String nlTitle,  String arTitle,  String thTitle,
                         String idTitle,  String viTitle,  String msTitle,  String hiTitle,
                         String daTitle,  String svTitle,  String fiTitle,  String nbTitle,
                         String plTitle,  String hrTitle,  String csTitle,  String heTitle,
                         String faTitle,  String bnTitle,
                         int scenariosSize) {
        this.enTitle = enTitle;
        this.esTitle = esTitle;
        this.deTitle = deTitle;
        this.frTitle = frTitle;
        this.itTitle = itTitle;
        this.jaTitle = jaTitle;
        this.koTitle = koTitle;
        this.zhHansTitle = zhHansTitle;
        this.zhHantTitle = zhHantTitle;
        this.ptTitle = ptTitle;
        this.ruTitle = ruTitle;
        this.trTitle = trTitle;
        this.elTitle = elTitle;
        this.nlTitle = nlTitle;
        this.arTitle = arTitle;
        this.thTitle = thTitle;
        this.idTitle = idTitle;
        this.viTitle = viTitle;
        this.msTitle = msTitle;
        this.hiTitle = hiTitle;
        this.enGBTitle = enGBTitle;
        this.esLaTitle = esLaTitle;
        this.deFTitle = deFTitle;
        this.jaFTitle = jaFTitle;
        this.daTitle = daTitle;
        this.svTitle = svTitle;
        this.fiTitle = fiTitle;
        this.nbTitle = nbTitle;
        this.plTitle = plTitle;
        this.hrTitle = hrTitle;
        this.csTitle = csTitle;
        this.heTitle = heTitle;
        this.faTitle = faTitle;
        this.bnTitle = bnTitle;
        // A negative scenariosSize throws NegativeArraySizeException. A size of zero gives an
        // empty array, so any later setScenarioBean call throws.
        scenarioBeanArray=new ScenarioBean[scenariosSize];
    }

    /**
     * i must lie between 0 and scenariosSize - 1 or ArrayIndexOutOfBoundsException is thrown, and
     * setting the same index twice keeps only the second bean.
     */
    public void setScenarioBean(int i, ScenarioBean scenarioBean) {
        scenarioBeanArray[i]=scenarioBean;
    }

    /**
     * The match is exact and case-sensitive, and Chinese needs "zh_Hans" or "zh_Hant" with an
     * underscore. Any other code comes back unchanged, for example "xx" returns "xx". A null
     * curLang throws NullPointerException.
     */
    public String getTitle(String curLang) {
        String result;
        // The branches are tested in order and the first match wins, and several codes can share
        // one title; for example "en" and "en_US" both give enTitle.
        if (curLang.equals("en") || curLang.equals("en_US")) {
            result=enTitle;
        } else if (curLang.equals("en_GB") || curLang.equals("en_UK")) {
            result=enGBTitle;
        } else if (curLang.equals("es") || curLang.equals("es_ES")) {
            result=esTitle;
        } else if (curLang.equals("es_LA") || curLang.equals("es_419")) {
            result=esLaTitle;
        } else if (curLang.equals("de")) {
            // For example, "de" with voice_type "f" gives deFTitle, and any other voice_type such
            // as "m" gives deTitle; a null voice_type throws NullPointerException here.
            result=SharedClass.voice_type.equals("f") ? deFTitle : deTitle;
        } else if (curLang.equals("fr")) {
            result=frTitle;
        } else if (curLang.equals("it")) {
            result=itTitle;
        } else if (curLang.equals("ja")) {
            // Japanese uses the same voice_type rule as German, so "ja" with "f" gives jaFTitle
            // and otherwise jaTitle.
            result=SharedClass.voice_type.equals("f") ? jaFTitle : jaTitle;
        } else if (curLang.equals("ko")) {
            result=koTitle;
        } else if (curLang.equals("zh_Hans")) {
            result=zhHansTitle;
        } else if (curLang.equals("zh_Hant")) {
            result=zhHantTitle;
        } else if (curLang.equals("pt")) {
            result=ptTitle;
        } else if (curLang.equals("ru")) {
            result=ruTitle;
        } else if (curLang.equals("tr")) {
            result=trTitle;
        } else if (curLang.equals("el")) {
            result=elTitle;
        } else if (curLang.equals("nl")) {
            result=nlTitle;
        } else if (curLang.equals("ar")) {
            result=arTitle;
        } else if (curLang.equals("th")) {
            result=thTitle;
        } else if (curLang.equals("id")) {
            result=idTitle;
        } else if (curLang.equals("vi")) {
            result=viTitle;
        } else if (curLang.equals("ms")) {
            result=msTitle;
        } else if (curLang.equals("hi")) {
            result=hiTitle;
        } else if (curLang.equals("da")) {
            result=daTitle;
        } else if (curLang.equals("sv")) {
            result=svTitle;
        } else if (curLang.equals("fi")) {
            result=fiTitle;
        } else if (curLang.equals("nb") || curLang.equals("no")) {
            result=nbTitle;
        } else if (curLang.equals("pl")) {
            result=plTitle;
        } else if (curLang.equals("hr")) {
            result=hrTitle;
        } else if (curLang.equals("cs")) {
            result=csTitle;
        } else if (curLang.equals("he")) {
            result=heTitle;
        } else if (curLang.equals("fa")) {
            result=faTitle;
        } else if (curLang.equals("bn")) {
            result=bnTitle;
        } else result=curLang;
        return result;
    }

    /**
     * The field itself is returned, not a copy, so writing into the returned array changes this
     * bean's scenarios.
     */
    public ScenarioBean[] getScenarioBeanArray() {
        return scenarioBeanArray;
    }
}
