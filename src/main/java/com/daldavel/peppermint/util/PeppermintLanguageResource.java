/*
 * Supplies localized user-facing text for a back-to-game label and for dialogs asking for phone
 * and address-book permission, in 17 fixed-position languages. Each public getter picks one entry
 * from a string array, using an index that getCountryCode derives from the game language and
 * country in ModuleManager data for the Peppermint main activity. Texts that do not mention the
 * app are static arrays. Texts that name the app are instance arrays, filled in once when
 * getInstance first builds the single shared object with the given app name. Every array must list
 * its entries in the index order documented above getCountryCode, or a getter returns text in the
 * wrong language.
 */
package com.daldavel.peppermint.util;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.peppermint.Peppermint;

/**
 * The class keeps a lazily created single instance only because the app-name texts are instance
 * fields; the static-text getters never touch that instance.
 */
public class PeppermintLanguageResource {
	/**
	 * Created by the first getInstance call and then returned unchanged by every later call,
	 * whatever app name those calls pass.
	 */
	private static PeppermintLanguageResource mInstance;
	/**
	 * Assigned just before the instance is constructed, so the instance array initializers, which
	 * run during construction, concatenate it into their texts; nothing here reads it after that.
	 */
	private static String appName;

	/**
	 * Number of language slots, indexes 0 through 16. Each getter compares an array's length with
	 * it before indexing, so an array of any other length falls back to its entry at index 0.
	 */
	private final static int LANGUGAE_COUNT = 17;

	/**
	 * Returns the back-to-game label. For example, game language zh with country HK resolves to
	 * index 3 and gives the traditional Chinese entry.
	 */
	public static String getBacktoGameText() {
		// When the length differs from 17, element 0 is returned without calling getCountryCode,
		// so no language lookup or logging happens on that path.
		if(BACK_TO_GAME_TEXT.length != LANGUGAE_COUNT) return BACK_TO_GAME_TEXT[0];
		else return BACK_TO_GAME_TEXT[getCountryCode()];
	}

	/**
	 * Returns the permission-request heading text, using the same length check and index lookup as
	 * the back-to-game label.
	 */
	public static String getPermissionRquestText() {
		if(PERMISSION_REQUEST_TEXT.length != LANGUGAE_COUNT) return PERMISSION_REQUEST_TEXT[0];
		else return PERMISSION_REQUEST_TEXT[getCountryCode()];
	}

	/**
	 * Returns the confirm button text for the resolved language.
	 */
	public static String getPermissionOkText() {
		if(PERMISSION_OK_TEXT.length != LANGUGAE_COUNT) return PERMISSION_OK_TEXT[0];
		else return PERMISSION_OK_TEXT[getCountryCode()];
	}

	/**
	 * Returns the settings label for the resolved language.
	 */
	public static String getPermissionSettingsText() {
		if(PERMISSION_SETTINGS_TEXT.length != LANGUGAE_COUNT) return PERMISSION_SETTINGS_TEXT[0];
		else return PERMISSION_SETTINGS_TEXT[getCountryCode()];
	}

	/**
	 * Returns the sentence explaining why access to the address book is requested.
	 */
	public static String getPermissionAddressText() {
		if(PERMISSION_GET_ADDRESS_TEXT.length != LANGUGAE_COUNT) return PERMISSION_GET_ADDRESS_TEXT[0];
		else return PERMISSION_GET_ADDRESS_TEXT[getCountryCode()];
	}

	/**
	 * Returns the reminder asking the user to choose the allow option so the friend list can
	 * update.
	 */
	public static String getPermissionRemindAddressText() {
		if(PERMISSION_REMIND_ADDRESS_TEXT.length != LANGUGAE_COUNT) return PERMISSION_REMIND_ADDRESS_TEXT[0];
		else return PERMISSION_REMIND_ADDRESS_TEXT[getCountryCode()];
	}

	/**
	 * Returns the sentence telling the user to grant the permission in the settings.
	 */
	public static String getPermissionRquestAllowText() {
		if(PERMISSION_REQUEST_ALLOW_TEXT.length != LANGUGAE_COUNT) return PERMISSION_REQUEST_ALLOW_TEXT[0];
		else return PERMISSION_REQUEST_ALLOW_TEXT[getCountryCode()];
	}

	/**
	 * Reads an instance array because its text includes the app name; the length check and index
	 * lookup are the same as in the static getters.
	 */
	public static String getRequestPhoneText(String app) {
		// The app argument only matters if no instance exists yet; once one does, a different name
		// passed here still yields text naming the app given on the first call.
		PeppermintLanguageResource lang = getInstance(app);
		if(lang.PERMISSION_REQUEST_PHONE_TEXT.length != LANGUGAE_COUNT) return lang.PERMISSION_REQUEST_PHONE_TEXT[0];
		else return lang.PERMISSION_REQUEST_PHONE_TEXT[getCountryCode()];
	}

	/**
	 * Address-book-only variant of the app-name request, resolved through the shared instance like
	 * the phone variant.
	 */
	public static String getRequestContactsText(String app) {
		PeppermintLanguageResource lang = getInstance(app);
		if(lang.PERMISSION_REQUEST_CONTACTS_TEXT.length != LANGUGAE_COUNT) return lang.PERMISSION_REQUEST_CONTACTS_TEXT[0];
		else return lang.PERMISSION_REQUEST_CONTACTS_TEXT[getCountryCode()];
	}

	/**
	 * Combined phone and address-book variant; it goes through getInstance, so the app name in the
	 * text is fixed by whichever getter created the instance first.
	 */
	public static String getRequestPhoneNContactsText(String app) {
		PeppermintLanguageResource lang = getInstance(app);
		if(lang.PERMISSION_REQUEST_PHONE_CONTACTS_TEXT.length != LANGUGAE_COUNT) return lang.PERMISSION_REQUEST_PHONE_CONTACTS_TEXT[0];
		else return lang.PERMISSION_REQUEST_PHONE_CONTACTS_TEXT[getCountryCode()];
	}

	/**
	 * Builds the instance on the first call, storing the app name first so the field initializers
	 * can read it; every later call returns the existing object and ignores its argument.
	 */
	public static PeppermintLanguageResource getInstance(String app) {
		if( mInstance == null ) {
			synchronized(PeppermintLanguageResource.class) {
				// This assignment must come before construction. If the two lines were swapped,
				// the texts would be built with the previous appName, null on the first call,
				// which string concatenation renders as the word null.
				appName = app;
				mInstance = new PeppermintLanguageResource();
			}
		}
		return mInstance;
	}

	// 0:English, 1:Korean, 2:Chinese(Simple), 3:Chinese(Traditional), 4:Japanese, 5:Russian, 6:France, 7:German,
	// 8:Spanish(Spain), 9:Portugues(BR), 10:Indonesian, 11:Malaysian(not supported), 12:Thai, 13:Vietnamese, 14:Italien language, 15:Turkish language,
	// 16:Arabic
	private static int getCountryCode() {
		// Both values are read from ModuleManager each time this method runs, and no copy is kept
		// here, so a changed game language takes effect on the next getter call. Each value read
		// is also logged.
		String gameLanguage = ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage();
		PeppermintLog.i("getCountryCode getLanguage : " + gameLanguage);
		// The country is consulted only when the language code is plain zh.
		String hiveCountry = ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getHiveCountry();
		PeppermintLog.i("getCountryCode getHiveCountry : " + hiveCountry);
		
		// A null language is treated as English. The comparisons below ignore case, so EN or
		// Zh-Hant still match. Any code not listed, including one with a region suffix such as
		// en-US, falls through to the final branch and returns 0.
		if( gameLanguage == null ) gameLanguage = "en";
		if( gameLanguage.equalsIgnoreCase("en") )				return 0;
		else if( gameLanguage.equalsIgnoreCase("ko") )			return 1;
		else if( gameLanguage.equalsIgnoreCase("zh-hans"))		return 2;
		else if( gameLanguage.equalsIgnoreCase("zh-hant"))		return 3;
		else if( gameLanguage.equalsIgnoreCase("zh") ) {
			// Plain zh is resolved by country: tw, hk or mo select traditional Chinese (3), and
			// any other country or a null country selects simplified (2). For example, zh with cn
			// gives 2.
			if( hiveCountry != null && ( hiveCountry.equalsIgnoreCase("tw")
					|| hiveCountry.equalsIgnoreCase("hk")
					|| hiveCountry.equalsIgnoreCase("mo") ) )		return 3;
			else													return 2;
		}
		else if( gameLanguage.equalsIgnoreCase("ja") )			return 4;
		else if( gameLanguage.equalsIgnoreCase("ru") )			return 5;
		else if( gameLanguage.equalsIgnoreCase("fr") )			return 6;
		else if( gameLanguage.equalsIgnoreCase("de") )			return 7;
		else if( gameLanguage.equalsIgnoreCase("es") )			return 8;
		else if( gameLanguage.equalsIgnoreCase("pt") )			return 9;
		else if( gameLanguage.equalsIgnoreCase("in") ||
				 gameLanguage.equalsIgnoreCase("id") ) 			return 10;
		// 11:Malaysian(not supported)
		else if( gameLanguage.equalsIgnoreCase("th") )			return 12;
		else if( gameLanguage.equalsIgnoreCase("vi") )			return 13;
		else if( gameLanguage.equalsIgnoreCase("it") )			return 14;
		else if( gameLanguage.equalsIgnoreCase("tr") )			return 15;
	    else if( gameLanguage.equalsIgnoreCase("ar") )			return 16;
		else 													return 0;
	}

	/**
	 * Entries follow index order 0 to 16. Adding or removing a language means changing every
	 * array, LANGUGAE_COUNT and getCountryCode together, because an array whose length no longer
	 * matches always returns its English entry.
	 */
	private static final String[] BACK_TO_GAME_TEXT = {
			"Back to Game"							// 0:English
			, "Back to Game"						// 1:Korean
			, "返回游戏"								// 2:Chinese(Simple)
			, "返回遊戲"								// 3:Chinese(Traditional)
			, "ゲームへ戻る"							// 4:Japanese
			, "Назад к игре"						// 5:Russian
			, "Retour au jeu"						// 6:France
			, "Zurück zum Spiel"					// 7:German
			, "Regresar al juego "					// 8:Spanish(Spain)
			, "Retornar ao Jogo" 					// 9:Portugues(BR)
			, "Kembali ke Game"						// 10:Indonesian
			, "Kembali ke Permainan"				// 11:Malaysian
			, "กลับไปยังเกม"						// 12:Thai
			, "Quay lại Game"						// 13:Vietnamese
		    , "Torna al gioco"						// 14:Italien
			, "Oyuna geri dön"						// 15:Turkish language
		    , "العودة الى اللعبة"					// 16:Arabic
		};

	/**
	 * Index 11 holds an entry even though getCountryCode never returns 11. Removing it would shift
	 * every later language down one slot, so, for example, Thai requests would get the Vietnamese
	 * text.
	 */
	private static final String[] PERMISSION_REQUEST_TEXT = {
			"Request Permission"					// 0:English
			, "권한 요청"							// 1:Korean
			, "权限申请"								// 2:Chinese(Simple)
			, "權限申請"								// 3:Chinese(Traditional)
			, "要請許可"								// 4:Japanese
			, "Требуется разрешение"				// 5:Russian
			, "Demande de permission"				// 6:France
			, "Erlaubnis anfragen"					// 7:German
			, "Solicitar Permiso"					// 8:Spanish(Spain)
			, "Solicitar Permissão" 				// 9:Portugues(BR)
			, "Meminta Izin"						// 10:Indonesian
			, "Meminta Kebenaran"					// 11:Malaysian
			, "\u0e22\u0e37\u0e48\u0e19\u0e02\u0e2d\u0e2d\u0e19\u0e38\u0e38\u0e0d\u0e32\u0e15"	// 12:Thai
			, "Yêu Cầu Cấp Quyền"					// 13:Vietnamese
		    , "Richiesta di permesso"				// 14:Italien
			, "İzin talebi"							// 15:Turkish language
		    , "طلب إذن"								// 16:Arabic
		};

	/**
	 * Entries 4 through 11 and 13 are the same OK string, but each still needs its own slot so
	 * that the Thai, Italian, Turkish and Arabic entries stay at their indexes.
	 */
	private static final String[] PERMISSION_OK_TEXT = {
			"OK"									// 0:English
			, "확인"								// 1:Korean
			, "确认"									// 2:Chinese(Simple)
			, "確認"									// 3:Chinese(Traditional)
			, "OK"									// 4:Japanese
			, "OK"									// 5:Russian
			, "OK"									// 6:France
			, "OK"									// 7:German
			, "OK"									// 8:Spanish(Spain)
			, "OK" 									// 9:Portugues(BR)
			, "OK"									// 10:Indonesian
			, "OK"									// 11:Malaysian
			, "ตกลง"								// 12:Thai
			, "OK"									// 13:Vietnamese
			, "Consenti"                            // 14:Italien
		    , "İzin ver"						    // 15:Turkish language
		    , "موافق"							    // 16:Arabic
		};

	/**
	 * Like the other static arrays, this one is fixed when the class loads and is read without
	 * creating the instance.
	 */
	private static final String[] PERMISSION_SETTINGS_TEXT = {
			"Settings"								// 0:English
			, "설정"								// 1:Korean
			, "设置"									// 2:Chinese(Simple)
			, "設置"									// 3:Chinese(Traditional)
			, "設定"									// 4:Japanese
			, "Настройки"							// 5:Russian
			, "Paramètres"							// 6:France
			, "Einstellungen"						// 7:German
			, "Configuración"						// 8:Spanish(Spain)
			, "Configuração" 						// 9:Portugues(BR)
			, "Pengaturan"							// 10:Indonesian
			, "Tetapan"								// 11:Malaysian
			, "ตั้งค่า"								// 12:Thai
			, "Cài Đặt"								// 13:Vietnamese
		    , "Impostazioni"						// 14:Italien
			, "Ayarlar"								// 15:Turkish language
		    , "إعدادات"							    // 16:Arabic
		};

	/**
	 * Long-form explanation of the address-book request, read only through
	 * getPermissionAddressText.
	 */
	private static final String[] PERMISSION_GET_ADDRESS_TEXT = {
		"Request permission to access the address book to update the Friend List."											// 0:English
		, "친구 목록 업데이트를 위해 주소록 접근 권한을 요청합니다."														// 1:Korean
		, "为更新好友目录，将进行访问通讯录的权限申请。"			   															// 2:Chinese(Simple)
		, "為了新增好友目錄, 請允許存取通訊錄。"																			// 3:Chinese(Traditional)
		, "友達リストをアップデートするために電話帳へのアクセスを要請します。"													// 4:Japanese
		, "Пожалуйста, выберите \"Разрешить\", чтобы обновить список друзей."												// 5:Russian
		, "Demande de permission d'accès au répertoire pour mettre à jour la liste d'amis."									// 6:France
		, "Erbitte Zugriff auf Kontakte, um die Freundesliste aktualisieren zu können."										// 7:German
		, "Solicitar permiso para accesar el libro de direcciones para actualizar la Lista de Amigos."						// 8:Spanish(Spain)
		, "Solicite permissão para acessar o livro de endereço para atualizar a Lista de Amigos." 							// 9:Portugues(BR)
		, "Meminta izin untuk mengakses daftar kontak untuk update Daftar Teman."											// 10:Indonesian
		, "Meminta kebenaran untuk mengakses kenalan untuk mengemaskini Senarai Kawan."										// 11:Malaysian
		, "\u0e22\u0e37\u0e48\u0e19\u0e02\u0e2d\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e43\u0e19\u0e01\u0e32\u0e23\u0e40\u0e02\u0e49\u0e32\u0e43\u0e0a\u0e49 \u0e2a\u0e21\u0e38\u0e14\u0e23\u0e32\u0e22\u0e0a\u0e37\u0e48\u0e2d\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e2d\u0e31\u0e1e\u0e40\u0e14\u0e15\u0e23\u0e32\u0e22\u0e0a\u0e37\u0e48\u0e2d\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e19"	// 12:Thai
		, "Yêu cầu quyền truy cập vào danh bạ để tiến hành cập nhật Danh Sách Bạn Bè."										// 13:Vietnamese
	    , "Richiesta di permesso di accedere ai contatti per aggiornare la lista amici."									// 14:Italien
		, "Arkadaş listesini güncellemek için adres defterine erişim onayına ihtiyacımız var."								// 15:Turkish language
	    , "طلب إذن للوصول إلى دفتر العناوين لتحديث قائمة الأصدقاء."														// 16:Arabic
	};

	/**
	 * Reminder text that quotes the allow option in each language, read only through
	 * getPermissionRemindAddressText.
	 */
	private static final String[] PERMISSION_REMIND_ADDRESS_TEXT = {
		"Please select \"Allow\" to update the Friend List."												// 0:English
		, "친구 목록을 업데이트 하려면 허용을 선택해주세요." 														// 1:Korean
		, "若要更新好友目录，请选择允许。"                               													// 2:Chinese(Simple)
		, "如果要新增好友, 請選擇\"同意\"。"																		// 3:Chinese(Traditional)
		, "友達リストをアップデートするために\"許可\"を選択してください。"													// 4:Japanese
		, "Пожалуйста, выберите \"Разрешить\", чтобы обновить список друзей."								// 5:Russian
		, "Selectionne \"j'accepte\" pour mettre à jour la liste d'amis."									// 6:France
		, "Bitte w\u00e4hle \u201eZulassen\", um deine Freundesliste zu aktualisieren."						// 7:German
		, "Favor de seleccionar \"Permitir\" para actualizar su Lista de Amigos."							// 8:Spanish(Spain)
		, "Por favor, selecione \"Permitir\" para atualizar a Lista de Amigos." 							// 9:Portugues(BR)
		, "Harap pilih \"Izinkan\" untuk update Daftar Teman."												// 10:Indonesian
		, "Sila pilih \"Benarkan\" untuk mengemaskini Senarai Kawan."										// 11:Malaysian
		, "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e40\u0e25\u0e37\u0e2d\u0e01 \"\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\" \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e2d\u0e31\u0e1e\u0e40\u0e14\u0e15\u0e23\u0e32\u0e22\u0e0a\u0e37\u0e48\u0e2d\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e19"	// 12:Thai
		, "Vui lòng chọn \"Cho phép\" để cập nhật Danh Sách Bạn Bè."										// 13:Vietnamese
	    , "Tocca \"Consenti\" per aggiornare la tua lista amici."											// 14:Italien
	    , "Lütfen 'İzin ver' butonuna basarak arkadaş listeni güncelle."									// 15:Turkish language
	    , "يرجى إختيار \"قبول\" لتحديث قائمة الأصدقاء."														// 16:Arabic
	};

	/**
	 * Text pointing the user to the settings, read only through getPermissionRquestAllowText.
	 */
	private static final String[] PERMISSION_REQUEST_ALLOW_TEXT = {
		"Please give permission in the settings."			   												// 0:English
		, "설정에서 권한 승인을 해주세요."															    	// 1:Korean
		, "请在设置中进行权限允许。" 							   												// 2:Chinese(Simple)
		, "請在\"設定\"開啟權限以便遊戲順利進行。"															// 3:Chinese(Traditional)
		, "設定で権限承認を行ってください。"																	// 4:Japanese
		, "Пожалуйста, дайте разрешение в настройках."														// 5:Russian
		, "Donne la permission dans les paramètres."														// 6:France
		, "Bitte erteile die Erlaubnis in den Einstellungen."												// 7:German
		, "Favor de dar permiso en las configuraciones."													// 8:Spanish(Spain)
		, "Por favor, dê permissão nas configurações." 														// 9:Portugues(BR)
		, "Harap beri izin di pengaturan."																	// 10:Indonesian
		, "Sila berikan kebenaran dalam tetapan."															// 11:Malaysian
		, "กรุณาอนุญาตเข้าใช้งานใน การตั้งค่า"							        							// 12:Thai
		, "Vui lòng cấp quyền ở mục cài đặt." 							            						// 13:Vietnamese
	    , "Preghiamo di dare il permesso nelle impostazioni."							            		// 14:Italien
	    , "Lütfen onay ayarlarını tamamla." 							            						// 15:Turkish language
	    , "يرجى إعطاء الإذن في الإعدادات."                                                     			// 16:Arabic
	};

	/**
	 * This is an instance field rather than a static one, so its initializer runs inside the
	 * constructor after getInstance has set appName. Each entry embeds that name, and nothing here
	 * rebuilds the array afterwards.
	 */
	private String[] PERMISSION_REQUEST_PHONE_TEXT  = {
		"Allow access to the phone to connect it with " + appName + "."										// 0:English
		, "주소록 연동을 위해 " + appName + "의 전화 권한을 허용해주세요."										// 1:Korean
		, "为同步通讯录，请允许" + appName + "的电话访问权限。"													// 2:Chinese(Simple)
		, "為同步通訊錄，請允許" + appName + "的電話讀取權限。"													// 3:Chinese(Traditional)
		, "電話帳の連動のため " + appName + "の電話へのアクセスを許可します。"									// 4:Japanese
		, "Подтвердите доступ к Вашему устройству для соединения с " + appName + "."				// 5:Russian
		, "Autorise l'accès de " + appName + " au téléphone pour permettre l'accès au répertoire."	// 6:France
		, "Zugriff auf das Gerät erlauben, um dieses mit " + appName + " zu verbinden."				// 7:German
		, "Permitir acceso al teléfono para conectarlo al " + appName + "."							// 8:Spanish(Spain)
		, "Permitir acesso ao telefone para conectar com " + appName + "." 							// 9:Portugues(BR)
		, "Izinkan akses ke perangkat untuk menyambungkan dengan " + appName + "."					// 10:Indonesian
		, "Benarkan akses kepada\u00a0telefon untuk menyambungkannya kepada " + appName + "."			// 11:Malaysian
		, "อนุญาตให้เข้าถึง โทรศัพท์ เพื่อเชื่อมต่อกับ " + appName + "."							// 12:Thai
		, "Cho phe\u0301p truy c\u00e2\u0323p \u0111i\u00ea\u0323n thoa\u0323i \u0111\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i v\u01a1\u0301i " + appName + "."	// 13:Vietnamese
	    , "Dai il permesso d'accesso al telefono per collegarti con " + appName + "."				// 14:Italien
	    , "Adres defteri senkronu için lütfen telefon özelliğine erişim izni ver. " + appName		// 15:Turkish language
	    , "السماح بالوصول إلى الهاتف لتوصيله ب " + appName + "."                            		// 16:Arabic
	};

	/**
	 * Address-book-only request text. It is built at the same moment as the phone texts and
	 * captures the same appName value.
	 */
	private String[] PERMISSION_REQUEST_CONTACTS_TEXT = {
		"Allow access to the address book to connect it with " + appName + "."								// 0:English
		, "주소록 연동을 위해 " + appName + "의 주소록 권한을 허용해주세요."			   							// 1:Korean
		, "为同步通讯录，请允许" + appName + "的通讯录访问权限。"							   							// 2:Chinese(Simple)
		, "為同步通訊錄，請允許" + appName + "的通訊錄讀取權限。"							   							// 3:Chinese(Traditional)
		, "電話帳の連動のため" + appName + "の電話帳へのアクセスを許可します。"	   										// 4:Japanese
		, "Подтвердите доступ к Вашим контактам для соединения с " + appName + "."					// 5:Russian
		, "Autorise l'accès de " + appName + " au répertoire pour y permettre l'accès."				// 6:France
		, "Zugriff auf die Kontaktliste erlauben, um diese mit " + appName + " zu verbinden."		// 7:German
		, "Permitir acceso al libro de contactos para conectarlo con " + appName + "."				// 8:Spanish(Spain)
		, "Permitir acesso ao livro de endereços para conectar com " + appName + "."				// 9:Portugues(BR)
		, "Izinkan akses ke Kontak untuk menyambungkan dengan " + appName + "."						// 10:Indonesian
		, "Benarkan akses kepada kenalan untuk menyambungkannya kepada " + appName + "."				// 11:Malaysian
		, "อนุญาตให้เข้าถึง สมุดรายชื่อ เพื่อเชื่อมต่อกับ " + appName								// 12:Thai
		, "Cho phe\u0301p truy c\u00e2\u0323p danh ba\u0323 \u0111\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i v\u01a1\u0301i " + appName + "."	// 13:Vietnamese
	    , "Dai il permesso d'accesso ai contatti per collegarti con " + appName						// 14:Italien
	    , "Adres defteri senkronu için lütfen adres defterine erişim izni ver. " + appName			// 15:Turkish language
	    , "السماح بالوصول إلى دفتر العناوين لتوصيله ب " + appName + "."                          	// 16:Arabic
	};

	/**
	 * Request text covering both phone and address-book access, read through
	 * getRequestPhoneNContactsText. Its 17 entries must keep the same index order as the static
	 * arrays.
	 */
	private String[] PERMISSION_REQUEST_PHONE_CONTACTS_TEXT = {
		"Allow access to the address book and phone to connect it with " + appName + "."					// 0:English
		, "주소록 연동을 위해 " + appName + "의 전화, 주소록 권한을 허용해주세요."								// 1:Korean
		, "为同步通讯录，请允许" + appName + "的电话、通讯录访问权限。"										// 2:Chinese(Simple)
		, "為同步通訊錄，請允許" + appName + "的電話、通訊錄讀取權限。"											// 3:Chinese(Traditional)
		, "電話帳の連動のため " + appName + "の電話と電話帳へのアクセスを許可します。"								// 4:Japanese
		, "Подтвердите доступ к Вашим контактам и устройству для соединения с " + appName + "."		// 5:Russian
		, "Autorise l'accès de " + appName + " au répertoire et au téléphone pour permettre l'accès au répertoire."	// 6:France
		, "Zugriff auf die Kontaktliste und das Gerät erlauben, um diese mit " + appName + " zu verbinden."		// 7:German
		, "Permitir acceso al libro de contactos y el teléfono para conectarlo al " + appName + "."				// 8:Spanish(Spain)
		, "Permitir acesso ao livro de endereços e telefone para conectar com " + appName + "." 				// 9:Portugues(BR)
		, "Izinkan akses ke Kontak dan perangkat untuk menyambungkan dengan " + appName + "."					// 10:Indonesian
		, "Benarkan akses kepada kenalan dan telefon\u00a0untuk menyambungkannya kepada " + appName + "."			// 11:Malaysian
		, "อนุญาตให้เข้าถึง สมุดรายชื่อและโทรศัพท์ เพื่อเชื่อมต่อกับ " + appName + "."		 						// 12:Thai
		, "Cho phe\u0301p truy c\u00e2\u0323p danh ba\u0323 va\u0300 \u0111i\u00ea\u0323n thoa\u0323i \u0111\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i v\u01a1\u0301i " + appName + "."	// 13:Vietnamese
	    , "Dai il permesso d'accesso al telefono e ai contatti per collegarti con " + appName + "."			// 14:Italien
	    , "Adres defteri senkronu için lütfen telefon özelliği ve adres defterine erişim izni ver. " + appName	// 15:Turkish language
	    , "السماح بالوصول إلى الهاتف و دفتراالعناوين لتوصيله ب " + appName + "."                            // 16:Arabic
	};
}
