/*
 * Picks localized display strings for a loading dialog and for a "don't show today" label from the
 * game language and country stored in ModuleData. Both public methods run the same chain: they
 * read and lowercase country and language, test fixed codes in a set order where the first match
 * wins, and fall back to English. Order matters because the country test for traditional Chinese
 * sits between the language tests.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.content.Context;
import android.text.TextUtils;

import com.daldavel.module.manager.ModuleData;

public class PromotionWords {
	/**
	 * English texts are the defaults, returned whenever no branch matches.
	 */
	public static final String LOADING_TEXT_EN = "Please wait.";
	public static final String LOADING_TEXT_KO = "잠시만 기다려 주세요.";
	public static final String LOADING_TEXT_FR = "Chargement.";
	public static final String LOADING_TEXT_JA = "しばらくお待ちください。";
	public static final String LOADING_TEXT_ZH = "请稍等。";	//	zh / zh-hans
	public static final String LOADING_TEXT_TW = "請稍等。";	// zh-hant / country tw, hk, mo
	
	public static final String LOADING_TEXT_RU = "Подождите.";
	public static final String LOADING_TEXT_ES = "Por favor, espere.";
	public static final String LOADING_TEXT_PT = "Por favor, aguarde.";
	public static final String LOADING_TEXT_IN = "Harap tunggu.";
	public static final String LOADING_TEXT_VI = "Vui lòng chờ.";
	public static final String LOADING_TEXT_TH = "กรุณารอ.";
	public static final String LOADING_TEXT_IT = "Attendere prego.";
	public static final String LOADING_TEXT_TR = "Lütfen bekle.";
	public static final String LOADING_TEXT_AR = "يرجى الانتظار.";
    public static final String LOADING_TEXT_DE = "Bitte warten.";
    public static final String LOADING_TEXT_MS = "Sila tunggu.";

    /**
     * Label texts per language, chosen by getTextForCustomSizeView with the same rules as the
     * loading texts.
     */
    public static final String DIALOG1_TEXT_EN = "Don't show this again today";
    public static final String DIALOG1_TEXT_KO = "오늘 하루 다시 보지 않기";
    public static final String DIALOG1_TEXT_JA = "これ以上表示しない";
    public static final String DIALOG1_TEXT_ZH = "今天不再提示";
    public static final String DIALOG1_TEXT_TW = "今天不再提示";
    public static final String DIALOG1_TEXT_RU = "Не показывать сегодня снова";
    public static final String DIALOG1_TEXT_FR = "Ne plus montrer aujourd'hui";
    public static final String DIALOG1_TEXT_ES = "No Volver a Mostrar Hoy";
    public static final String DIALOG1_TEXT_PT = "Não mostre mais hoje";
    public static final String DIALOG1_TEXT_IN = "Jangan Muncul Lagi Hari Ini";
    public static final String DIALOG1_TEXT_VI = "Không hiển thị lại hôm nay";
    public static final String DIALOG1_TEXT_TH = "ไม่แสดงอีกในวันนี้้";
    public static final String DIALOG1_TEXT_IT = "Non mostrare più oggi";
    public static final String DIALOG1_TEXT_TR = "Bunu bugün tekrar gösterme";
    public static final String DIALOG1_TEXT_AR = "لا تعرض هذا مرة أخرى اليوم";
    public static final String DIALOG1_TEXT_DE = "Heute nicht erneut anzeigen";
    public static final String DIALOG1_TEXT_MS = "Jangan Tunjukkan Lagi Pada Hari Ini";


	/**
	 * Returns the loading text for the stored game language, or English when no code matches.
	 */
	public static String getProgressDialogText(Context context) {
        String text = LOADING_TEXT_EN;

        String country = ModuleData.getInstance(context).getHiveCountry();
        // Lowercasing makes matching case-insensitive, so "ZH-Hant" matches "zh-hant".
        // TextUtils.equals treats a null value as unequal to any code, so a missing value just
        // fails every test.
        if (country != null) country = country.toLowerCase();

        String language = ModuleData.getInstance(context).getGameLanguage();
        if (language != null) language = language.toLowerCase();

        // 한국
        if (TextUtils.equals(language, "ko")) {
            text = LOADING_TEXT_KO;
        // 프랑스
        } else if (TextUtils.equals(language, "fr")) {
            text = LOADING_TEXT_FR;
        // 독일
        } else if (TextUtils.equals(language, "de")) {
            text = LOADING_TEXT_DE;
        // 일본
        } else if (TextUtils.equals(language, "ja")) {
            text = LOADING_TEXT_JA;
        // 중국
        } else if (TextUtils.equals(language, "zh-hans")) {
            text = LOADING_TEXT_ZH;
        // 대만, 홍콩
        } else if (TextUtils.equals(language, "zh-hant")) {
            text = LOADING_TEXT_TW;
        // 대만, 홍콩, 마카오
        } else if (TextUtils.equals(country, "tw") || TextUtils.equals(country, "hk") || TextUtils.equals(country, "mo")) {
            text = LOADING_TEXT_TW;
        } else if (TextUtils.equals(language, "zh")) {
            text = LOADING_TEXT_ZH;
        // 러시아
        } else if (TextUtils.equals(language, "ru")) {
            text = LOADING_TEXT_RU;
        // 스페인
        } else if (TextUtils.equals(language, "es")) {
            text = LOADING_TEXT_ES;
        // 포르투갈
        } else if (TextUtils.equals(language, "pt")) {
            text = LOADING_TEXT_PT;
        // 인도네시아
        } else if (TextUtils.equals(language, "in") || TextUtils.equals(language, "id")) {
            text = LOADING_TEXT_IN;
        // 베트남
        } else if (TextUtils.equals(language, "vi")) {
            text = LOADING_TEXT_VI;
        // 태국
        } else if (TextUtils.equals(language, "th")) {
            text = LOADING_TEXT_TH;
        // 이탈리아
        } else if (TextUtils.equals(language, "it")) {
            text = LOADING_TEXT_IT;
        // 터키
        } else if (TextUtils.equals(language, "tr")) {
            text = LOADING_TEXT_TR;
        // 아랍
        } else if (TextUtils.equals(language, "ar")) {
            text = LOADING_TEXT_AR;
        }
        // Languages with no branch, such as en or an unset language, reach this point still
        // holding the English default.
        return text;
    }

    /**
     * Returns the label text for the stored language, using the same chain as
     * getProgressDialogText over the DIALOG1 strings, so a language added to one chain should be
     * added to the other.
     */
    public static String getTextForCustomSizeView(Context context) {
        String text = DIALOG1_TEXT_EN;

        // Country and language are read again on every call, so a change in ModuleData shows up
        // the next time either method runs.
        String country = ModuleData.getInstance(context).getHiveCountry();
        if (country != null) country = country.toLowerCase();

        String language = ModuleData.getInstance(context).getGameLanguage();
        if (language != null) language = language.toLowerCase();

        // 한국
        if (TextUtils.equals(language, "ko")) {
            text = DIALOG1_TEXT_KO;
            // 프랑스
        } else if (TextUtils.equals(language, "fr")) {
            text = DIALOG1_TEXT_FR;
            // 독일
        } else if (TextUtils.equals(language, "de")) {
            text = DIALOG1_TEXT_DE;
            // 일본
        } else if (TextUtils.equals(language, "ja")) {
            text = DIALOG1_TEXT_JA;
            // 중국
        } else if (TextUtils.equals(language, "zh-hans")) {
            text = DIALOG1_TEXT_ZH;
            // 대만, 홍콩
        } else if (TextUtils.equals(language, "zh-hant")) {
            text = DIALOG1_TEXT_TW;
            // 대만, 홍콩, 마카오
        } else if (TextUtils.equals(country, "tw") || TextUtils.equals(country, "hk") || TextUtils.equals(country, "mo")) {
            text = DIALOG1_TEXT_TW;
        } else if (TextUtils.equals(language, "zh")) {
            text = DIALOG1_TEXT_ZH;
            // 러시아
        } else if (TextUtils.equals(language, "ru")) {
            text = DIALOG1_TEXT_RU;
            // 스페인
        } else if (TextUtils.equals(language, "es")) {
            text = DIALOG1_TEXT_ES;
            // 포르투갈
        } else if (TextUtils.equals(language, "pt")) {
            text = DIALOG1_TEXT_PT;
            // 인도네시아
        } else if (TextUtils.equals(language, "in") || TextUtils.equals(language, "id")) {
            // Accepts both Indonesian codes, matching the loading-text chain.
            text = DIALOG1_TEXT_IN;
            // 베트남
        } else if (TextUtils.equals(language, "vi")) {
            text = DIALOG1_TEXT_VI;
            // 태국
        } else if (TextUtils.equals(language, "th")) {
            text = DIALOG1_TEXT_TH;
            // 이탈리아
        } else if (TextUtils.equals(language, "it")) {
            text = DIALOG1_TEXT_IT;
            // 터키
        } else if (TextUtils.equals(language, "tr")) {
            text = DIALOG1_TEXT_TR;
            // 아랍
        } else if (TextUtils.equals(language, "ar")) {
            text = DIALOG1_TEXT_AR;
        }
        // Falls back to DIALOG1_TEXT_EN when no code matched.
        return text;
    }
}
