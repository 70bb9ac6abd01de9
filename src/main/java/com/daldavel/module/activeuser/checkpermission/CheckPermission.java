/*
 * Decides which runtime permissions a game module asks for and builds the localized texts shown
 * around that request. The private constructor seeds PERMISSIONS with one phone-related
 * permission. setEnableRequestStoragePermission may append one storage permission.
 * getCheckPermissionCase folds the grant state of that list into a case number. getToastMsg and
 * getWardCatalog combine that case with a language column from selectLanguageIndex to pick strings
 * from the two static catalogs, while getFlipperText builds fixed explanatory pages.
 * requestPermission launches AgreementUIActivity on the UI thread, and checked, isChecked and
 * shouldShowRequestPermissions use a stored property to decide which denied permissions still need
 * an explanation.
 */
package com.daldavel.module.activeuser.checkpermission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.activeuser.ActiveUserNetwork;
import com.daldavel.module.activeuser.ActiveUserProperties;
import com.daldavel.module.activeuser.useragree.AgreementUIActivity;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holder reached through getInstance, since the constructor is private. Its PERMISSIONS list,
 * storage flag and listener belong to that one instance, so a change made by one caller is seen by
 * later callers of getInstance.
 */
public class CheckPermission {
    private static final Logger logger = LoggerGroup.createLogger("ActiveUser");

    /**
     * Created lazily by getInstance and not reset anywhere in this class, so the permission list
     * it holds lasts for the life of the process.
     */
    private static CheckPermission mInstance = null;

    // Permission group names as shown by the system, one column per language index.
    private static final String[][] PermissionNameCatalogArray = new String[][]{
            {"make and manage phone calls", "전화 걸기 및 관리", "Appels et gestion des appels", "Telefonanrufe zu tätigen und zu verwalten", "電話と管理", "拨打电话及管理", "撥打電話及管理", "осуществление телефонных звонков и управление ими", "hacer y administrar llamadas telefónicas", "fazer e administrar chamadas telefônicas", "melakukan dan mengelola panggilan telepon", "membuat dan mengurus panggilan telefon", "Gọi và quản lý cuộc gọi", "สร้างและจัดการการโทร", "Impostazioni di chiamata", "Arama Ayarları", "إجراء وإدارة المكالمات الهاتفية"}
            , {"access photos, media, and files", "기기 사진, 미디어, 파일 엑세스", "Accès aux photos, média et fichiers", "Zugriff auf Fotos, Medien und Dateien", "端末上の写真、メディア、ファイルへのアクセス", "设备照片、媒体、文件访问", "讀取照片、媒體、檔案", "доступ к фото, мультимедиа, и файлам", "acceso a fotos, media y archivos", "acessar fotos, mídia, e arquivos", "mengakses foto, media, dan file", "mengakses foto, media, dan fail", "truy cập hình ảnh, media và các tập tin", "เข้าถึง รูป สื่อ และไฟล์เอกสาร", "Accesso a foto, contenuti multimediali e file", "Fotoğraflar, Medya ve Dosya Erişimi", "الوصول إلى الصور، وسائل الإعلام، والملفات"}
    };

    // Rows are message kinds, columns are languages in the order returned by selectLanguageIndex.
    private static final String[][] CheckPermissionWardCatalogArray = new String[][]{
            // 0: storage and device identification request
            {"Request permission to access storage space and for device identification to play the game and save game data."
                , "게임 실행과 게임 정보 저장을 위해 저장공간 접근 및 기기 식별을 위한 권한을 요청합니다."
                , "Demande de permission d'accéder à l'espace de stockage et à l'identification de l'appareil pour jouer et sauvegarder les données de jeu."
                , "Erbitte Erlaubnis für Zugriff auf Gerätespeicher und Geräteidentifikation, um das Spiel ausführen und speichern zu können."
                , "ゲーム実行とゲーム情報を保存するためにストレージへのアクセスおよび機器識別の権限を要請します。"
                , "为保证游戏的正常运行及游戏信息的正常存储，将进行访问保存空间及识别设备的权限申请。"
                , "為了遊戲順利運行和正常儲存, 將要求可使用手機儲存空間和設備識別權限"
                , "Запрос на доступ к памяти устройства и идентификации вида устройства с целью запуска игры и хранения данных игры."
                , "Solicitar permiso para accesar el espacio de almacenamiento y para la identificación de aparato para jugar el juego y guardar los datos de juego."
                , "Solicite permissão para acessar o espaço de armazenamento e para a identificação do aparelho para jogar o jogo e salvar os dados de jogo."
                , "Meminta izin untuk mengakses ruang penyimpanan dan identifikasi perangkat untuk menjalankan game dan untuk menyimpan data game."
                , "Meminta kebenaran untuk mengakses ruang penyimpanan dan juga pengenalan peranti untuk memainkan permainan dan untuk menyimpan data permainan."
                , "Yêu cầu quyền truy cập vào ổ chứa dữ liệu và xác nhận thông tin thiết bị để chạy game và lưu trữ dữ liệu game."
                , "ยืนขออนุญาตเพื่อรับสิทธิ์ในการเข้าใช้พื้นที่เก็บข้อมูล และยืนยันอุปกรณ์ที่ใช้ในการเล่นเกมส์และบันทึกข้อมูลเกมส์"
                , "Richiesta per il permesso di accedere allo spazio di archiviazione e identificazione del dispositivo, per l'esecuzione del gioco e salvataggio dei dati."
                , "Oyun işlemleri ve cihaz tanımlaması için oyun deposuna erişim iznine ihtiyaç duymaktayız."
                , "طلب إذن للوصول إلى مساحة التخزين وتحديد الجهاز للعب اللعبة وحفظ البيانات اللعبة."}
            // 1: allow prompt for storage and device identification
            , {"Please select \"Allow\" as it's required to access the storage space and for device identification to play the game."
                , "게임 실행을 위해 저장공간 접근과 기기 식별 권한은 필수사항이므로 허용을 선택해주세요."
                , "Sélectionne \"autoriser\" car il est nécessaire d'accéder à l'espace de stockage et à l'identification de l'appareil pour jouer."
                , "Bitte wähle „Zulassen\", da zum Ausführen des Spiels der Zugriff auf den Gerätespeicher und die Geräteidentifikation benötigt wird."
                , "ゲーム実行のためにストレージへのアクセスと機器識別の権限は必須となりますので\"許可\"を選択してください。"
                , "为正常运行游戏，访问保存空间和识别设备权限为必选选项，请选择允许。"
                , "為了遊戲順利的運行, 請務必勾選\"同意\"以接受設備識別及儲存於手機空間."
                , "Пожалуйста, выберите \"Разрешить\" для доступа к памяти устройства и запуска игры.",
                "Favor de seleccionar \"Permitir\" ya que es necesario para accesar el espacio de almacenamiento y para identificación del aparato para jugar el juego."
                , "Por favor, selecione \"Permitir\" pois é necessário o acesso ao espaço de armazenamento para jogar o jogo."
                , "Harap pilih \"Izinkan\", karena diperlukan akses ke ruang penyimpanan dan identifikasi perangkat untuk menjalankan game."
                , "Sila pilih \"Benarkan\" memandangkan ia diperlukan bagi mengakses ruang penyimpanan dan juga untuk pengenalan peranti untuk memainkan permainan."
                , "Vui lòng chọn \"Cho phép\" để truy cập vào ổ chứa dữ liệu và xác nhận thông tin thiết bị để tiến hành chạy game."
                , "กรุณาเลือก \"อนุญาต\" ซึ่งจำเป็นต่อการเข้าใช้งานพื้นที่เก็บข้อมูลสำหรับเล่นเกม"
                , "L'accesso allo spazio di archiviazione di gioco e identificazione del dispositivo è necessario per poter giocare. Tocca \"Consenti\"."
                , "Oyun deposuna erişim, oyun işlemleri için gerekli olduğundan dolayı lütfen 'İzin ver' butonunu tıkla."
                , "يرجى إختيار \"قبول\" كما هو مطلوب للوصول إلى مساحة التخزين وتحديد الجهاز للعب اللعبة."}
            // 2: grant in settings and retry
            , {"Please give permission in the settings to run the game and try again."
                , "게임 실행을 위해 설정에서 권한 승인을 하고 다시 이용해주세요."
                , "Donne la permission dans les paramètres pour lancer le jeu et recommence."
                , "Bitte wähle „Zulassen\", da zum Ausführen des Spiels der Zugriff auf den Gerätespeicher benötigt wird."
                , "ゲーム実行のため、設定で承認を行ってから再度ご利用ください。"
                , "为正常运行游戏，请在设置中进行权限设置后再使用。"
                , "請在\"設定\"開啟權限以便遊戲順利進行."
                , "Пожалуйста, дайте разрешение в настройках, чтобы запустить игры, и повторите попытку."
                , "Favor de dar permiso en las configuraciones para correr el juego y volver a intentar de nuevo."
                , "Por favor, dê permissão nas configurações para rodar o jogo e tente novamente."
                , "Harap beri izin di pengaturan untuk menjalankan game dan coba lagi."
                , "Sila berikan kebenaran dalam tetapan untuk menjalankan permainan dan cuba semula."
                , "Vui lòng cấp quyền truy cập ở mục cài đặt để chạy game và thử lại."
                , "กรุณายืนขออนุญาตในการตั้งค่า เพื่อเข้าเล่นเกมส์และลองใหม่อีกครั้ง"
                , "Per poter giocare, preghiamo di impostare il permesso, e di riprovare."
                , "İzin ayarlarını tamamladıktan sonra lütfen oyunu tekrar başlat."
                , "يرجى إعطاء الإذن في الإعدادات لتشغيل اللعبة وحاول مرة أخرى."}
            // 3: device identification request
            , {"Request permission for device identification to play the game and save game data."
            , "게임 실행과 게임 정보 저장을 위해 기기 식별을 위한 권한을 요청합니다."
            , "Demande de permission d'accéder à l'identification de l'appareil pour jouer et sauvegarder tes données de jeu."
            , "Erbitte Erlaubnis zur Geräteidentifikation, um das Spiel ausführen und speichern zu können."
            , "ゲーム実行とゲーム情報を保存するために機器識別の権限を要請します。"
            , "为保证游戏的正常运行及游戏信息的正常存储，将进行识别设备的权限申请。"
            , "將要求可使用移動設備識別的權限"
            , "Запрос для идентификации вида устройства с целью запуска игры и хранения данных игры."
            , "Solicitar permiso para la identificación de aparato para jugar el juego y guardar el dato del juego."
            , "Solicite permissão para a identificação do aparelho para jogar o jogo e salvar dados de jogo."
            , "Meminta izin identifikasi perangkat untuk menjalankan dan menyimpan data game."
            , "Meminta kebenaran untuk pengenalan peranti bagi memainkan permainan dan juga untuk menyimpan data permainan."
            , "Yêu cầu quyền xác nhận thông tin thiết bị để chạy game và lưu trữ dữ liệu game."
            , "ยื่นขออนุญาตในการยืนยันอุปกรณ์ ที่ใช้ในการเล่นเกมส์และบันทึกข้อมูลเกมส์"
            , "Richiesta per il permesso di accedere all'identificazione del dispositivo, per l'esecuzione del gioco e salvataggio dei dati."
            , "Oyun işlemleri ve cihaz tanımlaması için oyun deposuna erişim iznine ihtiyaç duymaktayız."
            , "طلب إذن لتحديد الجهاز للعب اللعبة وحفظ بيانات اللعبة."}

            // 4: limited services without device identification
            , {"Some services may be unavailable because device identification has been restricted."
                , "기기 식별이 불가능하여 서비스 이용에 제한이 있을 수 있습니다."
                , "Certains services peuvent être indisponibles car l'identification de l'appareil n'est pas possible."
                , "Einige Funktionen sind möglicherweise nicht verfügbar, da keine Erlaubnis zur Geräteidentifikation erteilt wurde."
                , "機器識別が不可能なためサービス利用に制限が生じる可能性があります。"
                , "因无法识别设备，可能会被限制使用服务。"
                , "若無開放設備識別權限, 將影響部份服務"
                , "Некоторые услуги могут быть ограничены в виду особенностей устройства."
                , "Algunos de los servicios no pueden estar disponibles porque la identificación del aparato no está permitido."
                , "Alguns serviços podem estar indisponíveis porque a identificação do jogo não foi permitido."
                , "Beberapa layanan mungkin tidak tersedia karena identifikasi perangkat tidak diizinkan."
                , "Sesetengah servis mungkin tidak tersedia kerana pengenalan peranti belum dibenarkan."
                , "Một số dịch vụ sẽ không thể sử dụng do chưa được phép xác nhận thông tin thiết bị."
                , "การให้บริการบางส่วนไม่สามารถใช้ได้ เนื่องจากยังมิได้มีการยืนยันอุปกรณ์การเล่นเกมส์"
                , "Alcuni servizi potrebbero non essere disponibili a causa dell'impossibilità di identificare il dispositivo."
                , "Cihaz tanımlaması yetersizliğinden dolayı bazı hizmetler mevcut olmayabilir."
                , "قد تكون بعض الخدمات غير متوفرة بسبب تحديد هوية الجهاز."}
            // 5: grant in settings
            , {"Please give permission in the settings.", "설정에서 권한 승인을 해주세요."
                , "Donne la permission dans les paramètres."
                , "Bitte erteile die Erlaubnis in den Einstellungen."
                , "設定で権限承認を行ってください。"
                , "请在设置中进行权限允许。"
                , "請在\"設定\"開啟權限"
                , "Пожалуйста, дайте разрешение в настройках."
                , "Favor de dar permiso en las configuraciones."
                , "Por favor, dê permissão nas configurações."
                , "Harap beri izin di pengaturan."
                , "Sila berikan kebenaran dalam tetapan."
                , "Vui lòng cấp quyền ở mục cài đặt."
                , "กรุณาอนุญาตเข้าใช้งานใน การตั้งค่า"
                , "Preghiamo di dare il permesso nelle impostazioni."
                , "Lütfen onay ayarlarını tamamla."
                , "يرجى إعطاء الإذن في الإعدادات."}
            // 6: storage request
            , {"Request permission to access storage space to play the game and to save game data."
            , "게임 실행과 게임 정보 저장을 위해 저장공간 접근을 위한 권한을 요청합니다."
            , "Demande de permission d'accéder à l'espace de stockage pour jouer au jeu et sauvegarder les données de jeu."
            , "Erbitte Erlaubnis für Zugriff auf den Gerätespeicher, um das Spiel ausführen und speichern zu können."
            , "ゲーム実行とゲーム情報を保存するためにストレージへのアクセスを許可してください。"
            , "为保证游戏的正常运行及游戏信息的正常存储，将进行访问保存空间的权限申请。"
            , "將要求可使用儲存空間的權限"
            , "Запрос на доступ к памяти устройства с целью запуска игры и хранения данных игры."
            , "Solicitar permiso para accesar el espacio de almacenamiento para jugar el juego y guardar el dato del juego."
            , "Solicite permissão para acessar o espaço de armazenamento para jogar o jogo e salvar os dados de jogo."
            , "Meminta izin untuk mengakses ruang penyimpanan untuk menjalankan dan menyimpan data game."
            , "Meminta kebenaran untuk mengakses ruang penyimpanan untuk memainkan permainan dan juga untuk menyimpan data permainan."
            , "Yêu cầu quyền truy cập vào ổ chứa dữ liệu để chạy game và lưu trữ dữ liệu game."
            , "ยื่นขออนุญาตในการเข้าใช้พื้นที่เก็บข้อมูล ในการเล่นเกมส์และบันทึกข้อมูลเกมส์"
            , "Richiesta per il permesso di accedere allo spazio di archiviazione, per l'esecuzione del gioco e salvataggio dei dati."
            , "Oyun işlemleri ve cihaz tanımlaması için oyun deposuna erişim iznine ihtiyaç duymaktayız."
            , "طلب إذن للوصول إلى مساحة التخزين للعب اللعبة وحفظ بيانات اللعبة."}

            // 7: settings button
            , {"Settings", "설정", "Paramètres", "Einstellungen", "設定", "设置", "設置", "Настройки", "Configuraciones", "Configuração", "Pengaturan", "Tetapan", "Cài Đặt", "ตั้งค่า", "Impostazioni", "Ayarlar", "إعدادات"}

            // 8: OK button
            , {"OK", "확인", "OK", "OK", "OK", "确认", "確認", "OK", "OK", "OK", "OK", "OK", "OK", "OK", "Consenti", "İzin ver", "موافق"}

            // 9: notice title
            , {"Request Permission", "권한 요청", "Demande de permission", "Erlaubnis anfragen", "要請許可", "权限申请", "權限申請", "Запрос на разрешение", "Solicitar Permiso", "Solicitar Permissão", "Meminta Izin", "Meminta Kebenaran", "Yêu Cầu Cấp Quyền", "ยื่นขออนุุญาต", "Richiesta di permesso", "İzin talebi", "طلب إذن"}

            // 10: allow prompt for device identification
            , {"Please select \"Allow\" as it is required for device identification to play the game."
                , "게임 실행을 위해 기기 식별 권한은 필수사항이므로 허용을 선택해주세요."
                , "Sélectionne \"autoriser\" car il est nécessaire d'accéder à l'identification de l'appareil pour jouer."
                , "Bitte wähle „Zulassen\", da zum Ausführen des Spiels der Zugriff auf die Geräteidentifikation benötigt wird."
                , "ゲーム実行のために機器識別の権限は必須となりますので\"許可\"を選択してください。"
                , "为正常运行游戏，识别设备权限为必选选项，请选择允许。"
                , "為正常運行遊戲，設備識別權限為必選選項，請選擇同意。"
                , "Пожалуйста, выберите \"Разрешить\" с целью идентификации устройства для запуска игры. ", "Favor de seleccionar \"Permitir\" ya que es necesario para la identificación del aparato para jugar el juego."
                , "Por favor, selecione \"Permitir\" pois é necessária a identificação do aparelho para jogar o jogo."
                , "Harap pilih \"Izinkan\", karena diperlukan identifikasi perangkat untuk menjalankan game."
                , "Sila pilih \"Benarkan\" memandangkan ia diperlukan bagi pengenalan peranti untuk memainkan permainan."
                , "Vui lòng chọn \"Cho phép\" để xác nhận thông tin thiết bị trước khi chạy game."
                , "กรุณาเลือก\"อนุญาต\" ซึ่งจำเป็นต่อการยืนยัน อุปกรณ์เล่นเกมส์ในการเข้าเล่นเกมส์"
                , "L'identificazione del dispositivo è necessaria per poter giocare. Tocca \"Consenti\"."
                , "Oyun deposuna erişim, oyun işlemleri için gereklidir. Lütfen 'İzin ver' butonunu tıkla."
                , "يرجى إختيار \"قبول\" كما هو مطلوب لتحديد الجهاز للعب اللعبة."}

            // 11: allow prompt for storage
            , {"Please select \"Allow\" as it's required to access the storage space to play the game."
                , "게임 실행을 위해 저장공간 접근 권한은 필수사항이므로 허용을 선택해주세요."
                , "Sélectionne \"autoriser\" car il est nécessaire d'accéder à l'espace de stockage pour jouer."
                , "Bitte wähle „Zulassen\", da zum Ausführen des Spiels der Zugriff auf den Gerätespeicher benötigt wird."
                , "ゲーム実行のためにストレージへのアクセス権限は必須となりますので\"許可\"を選択してください。"
                , "为正常运行游戏，访问保存空间为必选选项，请选择允许。"
                , "為了遊戲順利的運行, 請選擇\"同意\"以接受遊戲儲存於手機空間."
                , "Пожалуйста, выберите \"Разрешить\", так как это необходимо для доступа к памяти устройства и запуска игры."
                , "Por favor, selecione \"Permitir\" já que é requerido o acesso ao espaço de armazenamento para jogar o jogo."
                , "Por favor, selecione \"Permitir\" pois é necessário o acesso ao espaço de armazenamento para jogar o jogo."
                , "Harap pilih \"Izinkan\", karena diperlukan akses ke ruang penyimpanan untuk menjalankan game."
                , "Sila pilih \"Benarkan\" memandangkan ia diperlukan untuk mengakses ruang penyimpanan untuk memainkan permainan."
                , "Vui lòng chọn \"Cho phép\" để truy cập vào ổ chứa dữ liệu để tiến hành chạy game."
                , "กรุณาเลือก \"อนุญาต\" ซึ่งจำเป็นในการเข้าใช้งานพื้นที่เก็บข้อมูลสำหรับเล่นเกมส์"
                , "L'accesso allo spazio di archiviazione di gioco è necessario per poter giocare. Tocca \"Consenti\"."
                , "Oyun deposuna erişim, oyun işlemleri için gerekli olduğundan dolayı lütfen 'İzin ver' butonunu tıkla."
                , "يرجى إختيار \"قبول\" كما هو مطلوب للوصول إلى مساحة التخزين للعب اللعبة."}

            // 12: device identification explanation
            , {"Device identification is required to participate in events and collect rewards."
                , "게임 내 이벤트 진행 및 보상을 위해 단말기를 식별할 수 있는 권한이 필요합니다."
                , "L'identification de l'appareil est nécessaire pour participer aux évènements et récupérer les récompenses."
                , "Die Geräteidentifikation wird benötigt, um an Events teilnehmen und Belohnungen erhalten zu können."
                , "ゲーム内のイベントおよび報酬支給のために端末を識別する権限が必要です。"
                , "为进一步确保游戏内活动的正常进行及奖励发放，需要有可识别设备的访问权限。"
                , "為進一步確保遊戲內活動的正常進行及獎勵發放，需要有可識別設備的讀取權限。"
                , "Для акций и наград в игре необходимо разрешение на проверку устройства."
                , "La identificación de aparato es necesario para participar en los eventos y colectar las recompensas."
                , "Identificação do aparelho é requerido para participar nos eventos e coletar recompensas."
                , "Identifikasi perangkat diperlukan untuk partisipasi event dan penerimaan hadiah."
                , "Pengenalan peranti diperlukan untuk menyertai acara dan menuntut ganjaran."
                , "C\u00e2\u0300n xa\u0301c nh\u00e2\u0323n th\u00f4ng tin thi\u00ea\u0301t bi\u0323 \u0111\u00ea\u0309 co\u0301 th\u00ea\u0309 tham gia s\u01b0\u0323 ki\u00ea\u0323n va\u0300 nh\u00e2\u0323n th\u01b0\u01a1\u0309ng."
                , "ผู้เล่นจะต้องทำการยืนยันอุปกรณ์เล่นเกมส์ ในการที่จะเข้าร่วมกิจกรรมและรับรางวัล"
                , "L'identificazione del dispositivo è necessaria per partecipare agli eventi e raccogliere i premi."
                , "Oyun içi etkinlik ve ödüller için cihaz tanımına erişim izni vermelisin."
                , "مطلوب تحديد الجهاز للمشاركة في الأحداث وجمع المكافآت."}

            // 13: play without device identification
            , {"You can still play the game without device identification."
            , "이 권한이 없더라도 게임의 정상적인 이용이 가능합니다."
            , "Tu peux quand même jouer sans identifier l'appareil."
            , "Das Spiel ist auch ohne Geräteidentifikation spielbar."
            , "この権限がなくてもゲームはご利用できます。"
            , "即使没有该权限，也可正常进行游戏。"
            , "即使沒有該權限，也可正常進行遊戲。"
            , "Вы можете играть без разрешения на проверку устройства."
            , "Todavía puedes jugar el juego sin hacer una identificación de aparato."
            , "Você ainda pode jogar o jogo sem a identificação do aparelho."
            , "Kamu tetap dapat bermain walaupun tanpa identifikasi perangkat."
            , "Anda masih boleh memainkan permainan ini tanpa pengenalan peranti."
            , "Ba\u0323n v\u00e2\u0303n co\u0301 th\u00ea\u0309 ti\u00ea\u0301p tu\u0323c ch\u01a1i du\u0300 kh\u00f4ng xa\u0301c nh\u00e2\u0323n th\u00f4ng tin thi\u00ea\u0301t bi\u0323."
            , "ผู้เล่นสามารถเข้าเล่นเกมส์ได้ แม้มิได้ทำการยืนยันอุปกรณ์เล่นเกมส์"
            , "Puoi giocare anche senza aver selezionato questo permesso."
            , "Oyunu oynamak için izin verme koşulu yoktur."
            , "لا يزال بإمكانك لعب اللعبة دون تحديد الجهاز."}

            // 14: SD card storage explanation
            , {"The game data can be saved on the SD memory card. External storage access required."
            , "게임 데이터를 SD 메모리 카드에 저장할 수 있습니다. 이를 위해서는 외부 저장소 권한이 필요합니다."
            , "Les données de jeu peuvent être sauvegardées sur une carte mémoire SD. L'accès au stockage externe est requis."
            , "Die Spieldaten können auf der SD-Speicherkarte gespeichert werden. Zugriff auf externen Speicher benötigt."
            , "ゲームデータをSDメモリーカードに保存できます。このためには外部ストレージの権限が必要です。"
            , "可将游戏数据保存至SD存储卡。为此，需要有访问外部存储空间的权限。"
            , "可將遊戲數據保存至SD存儲卡。為此，需要有讀取外部存儲空間的權限。"
            , "Данные игры могут быть сохранены на SD-карте памяти. Необходим доступ к внешнему диску."
            , "El dato del juego ha sido guardado en la memoria SD. Se requiere acceso al almacenamiento externo."
            , "Os dados de jogo podem ser salvos em um cartão de memória SD. Acesso ao armazenamento externo requerido."
            , "Akses ruang penyimpanan eksternal diperlukan untuk penyimpanan data game di kartu memori SD."
            , "Data permainan boleh disimpan pada kad memori SD. Akses ruang penyimpanan luaran diperlukan."
            , "D\u01b0\u0303 li\u00ea\u0323u tro\u0300 ch\u01a1i co\u0301 th\u00ea\u0309 \u0111\u01b0\u01a1\u0323c l\u01b0u \u01a1\u0309 the\u0309 nh\u01a1\u0301 SD. Y\u00eau c\u00e2\u0300u truy c\u00e2\u0323p b\u00f4\u0323 nh\u01a1\u0301 ngoa\u0300i."
            , "ข้อมูลเกมส์สามารถทำการเก็บบันทึกลงบน หน่วยความจำ SD การ์ดได้ โดยต้องได้รับอนุญาต ในการใช้หน่วยความจำเพิ่มเติมของอุปกรณ์"
            , "Puoi salvare i dati di gioco su una scheda SD. È richiesto il tuo permesso di accesso alla memoria esterna."
            , "Oyun verilerini SD bellek kartına kaydedebilirsin. Harici depolama erişimi için izin vermelisin."
            , "يمكن حفظ بيانات اللعبة على بطاقة الذاكرة SD. يتطلب الوصول إلى السعة التخزينية الخارجية."}

            // 15: skip button
            , {"SKIP", "SKIP", "PASSER", "Überspringen", "SKIP", "跳过", "SKIP", "Пропустить", "SALTAR ", "PULAR", "Lewati", "LANGKAU", "BO\u0309 QUA", "ข้าม", "SALTA", "GEÇ", "تخطى"}

            // 16: flipper text for device identification
            , {"Device identification is required to participate in events and collect rewards."
            , "게임 내 이벤트 진행 및 보상을 위해 단말기를 식별할 수 있어야 합니다."
            , "L'identification de l'appareil est nécessaire pour participer aux évènements et récupérer les récompenses."
            , "Identifikation des Gerätes ist notwendig, um bei Events teilnehmen und Belohnungen einsammeln zu können."
            , "端末の識別はゲーム内のイベント進行および報酬のために必要です。"
            , "为保证游戏内活动的正常进行及奖励发放，需要能够识别的设备。"
            , "為確保遊戲內活動的正常進行及獎勵發放，需要能夠辨識的設備。"
            , "Для акций и наград в игре необходима проверка устройства."
            , "Identificación del aparato es requerido para participar en los eventos y colectar las recompensas."
            , "A identificação do aparelho é requerido para participar nos eventos e coletar recompensas."
            , "Identifikasi perangkat diperlukan untuk partisipasi event dan penerimaan hadiah."
            , "Pengenalan peranti diperlukan untuk menyertai dalam acara dan menuntut ganjaran."
            , "ID thiết bị cần được xác thực để có thể tham gia event và nhận phần thưởng."
            , "การยืนยันอุปกรณ์เป็นขั้นตอนจำเป็น ในการเข้าร่วมกิจกรรมและรับรางวัล"
            , "L'identificazione del dispositivo è necessaria per partecipare agli eventi e raccogliere i premi."
            , "Oyun içi etkinlikler ve ödüller için cihaz tanımlamasına izin vermelisin."
            , "مطلوب تحديد الجهاز للمشاركة في الأحداث وجمع المكافآت."}
            // 17: device identification is part of the phone permission group
            , {"The authority to identify devices is included in the authority to [" + PermissionNameCatalogArray[0][0] + "]. (Game still available w/o authority)"
            , "[" + PermissionNameCatalogArray[0][1] + "] 권한에 단말기를 식별할 수 있는 권한이 포함되어 있으며, 이 권한이 없더라도 게임의 정상적인 이용이 가능합니다."
            , "L'autorisation pour l'identification des appareils est incluse dans l'autorisation de [" + PermissionNameCatalogArray[0][2] + "]. (Jeu encore disponible sans autorisation)"
            , "Die Befugnis, Geräte zu identifizieren, ist in der Befugnis von [" + PermissionNameCatalogArray[0][3] + "] miteinbezogen. (Spiel ist weiterhin verfügbar m/o Befugnis)"
            , "[" + PermissionNameCatalogArray[0][4] + "] 権限には端末を識別する権限が含まれており、この権限がなくてもゲームはご利用できます。"
            , "[" + PermissionNameCatalogArray[0][5] + "] 权限设置中，包含无法识别设备的权限。 即使没有该权限，也可正常进行游戏。"
            , "[" + PermissionNameCatalogArray[0][6] + "] 權限設置中，包含無法識別設備的權限。 即使沒有該權限，也可正常進行遊戲。"
            , "В [" + PermissionNameCatalogArray[0][7] + "] включено разрешение на проверку устройства. Игрок может продолжать играть даже без разрешения."
            , "La autoridad para identificar los aparatos está incluído en la autoridad para [" + PermissionNameCatalogArray[0][8] + "]. (El juego todavía está disponible sin/con autoridad.)"
            , "A autoridade para identificar aparelhos é incluída na autoridade para [" + PermissionNameCatalogArray[0][9] + "]. (Jogo ainda disponível sem autoridade)"
            , "Otoritas identifikasi perangkat telah termasuk dalam otoritas [" + PermissionNameCatalogArray[0][10] + "]. Game tetap tersedia tanpa otoritas ini."
            , "Kebenaran untuk mengenalpasti peranti disertakan dalam kebenaran untuk [" + PermissionNameCatalogArray[0][11] + "]. (Permainan masih tersedia tanpa kebanaran)"
            , "Quyền xác thực thiết bị được bao gồm trong quyền [" + PermissionNameCatalogArray[0][12] + "], bạn vẫn có thể tiến hành chơi game mà không có quyền này."
            , "อำนาจที่จะสามารถทำการยืนยันอุปกรณ์ได้ถูกรวมอยู่ในอำนาจ ในการที่จะ [" + PermissionNameCatalogArray[0][13] + "]. (เกมจะยังสามารถเข้าเล่นได้แม้ไม่มีอำนาจในการแก้ไขใดๆ)"
            , "[" + PermissionNameCatalogArray[0][14] + "] include il permesso di accesso all'identficazione del dispositivo. Puoi giocare senza dare il permesso."
            , "[" + PermissionNameCatalogArray[0][15] + "], cihaz tanımlamasına izin içerir. Oyunu oynamak için izin verme şartı yoktur."
            , "يتم تضمين سلطة تحديد الأجهزة في السلطة إلى [" + PermissionNameCatalogArray[0][16] + "]. (اللعبة لا تزال متاحة  بلاسلطة)"
           }
            // 18: external storage explanation
            , {"The game data can be saved on external storages such as SD memory cards."
            , "게임 데이터를 SD 메모리 카드 등과 같은 외부 저장소에 저장할 수 있습니다."
            , "Les données de jeu peuvent être sauvegardées sur des stockages externes comme une carte mémoire SD."
            , "Die Spieldaten können auf externen Speicher wie z.B. SD-Speicherkarten gespeichert werden."
            , "ゲームデータをSDメモリーカードなどの外部ストレージに保存できます。"
            , "可将游戏数据保存至SD扩展卡等外部存储空间。"
            , "可將遊戲數據保存至SD擴展卡等外部存儲空間。"
            , "Данные игры могут быть сохранены на SD-карте памяти и других внешних дисках."
            , "El dato del juego puede ser guardado en almacenamientos externos, como tarjetas de memoria SD."
            , "Os dados de jogo podem ser salvos em um armazenamento externo, como um cartão de memória SD."
            , "Data permainan dapat disimpan di penyimpanan eksternal seperti kartu memori SD."
            , "Data permainan boleh disimpan pada ruang penyimpanan luaran seperti kad memori SD."
            , "D\u01b0\u0303 li\u00ea\u0323u game co\u0301 th\u00ea\u0309 \u0111\u01b0\u01a1\u0323c l\u01b0u tr\u1eef \u01a1\u0309 b\u1ed9 nh\u1edb ngo\u00e0i nh\u01b0 the\u0309 nh\u01a1\u0301 SD."
            , "ข้อมูลเกมสามารถบันทึกได้บนพื้นที่เก็บข้อมูลเพิ่มเติมเช่น SD เมมโมรี่การ์ด"
            , "Puoi salvare i dati di gioco su una carta SD o altre memorie esterne."
            , "Oyun verisi SD kartı gibi harici bir depoda kaydedilebilir."
            , "يمكن حفظ بيانات اللعبة على بطاقة الذاكرة SD"
        }
            // 19: external storage is part of the files permission group
            , {"The authority to use external storage is included in the authority to [" + PermissionNameCatalogArray[1][0] + "]."
            , "[" + PermissionNameCatalogArray[1][1] + "] 권한에 외부 저장소를 사용할 수 있는 권한이 포함되어 있습니다."
            , "L'autorisation pour utiliser des stockages externes est incluse dans l'autorisation de [" + PermissionNameCatalogArray[1][2] + "]."
            , "Die Befugnis externen Speicher zu benutzen, ist in der Befugnis von [" + PermissionNameCatalogArray[1][3] + "] miteinbezogen."
            , "[" + PermissionNameCatalogArray[1][4] + "] 権限には外部ストレージを使用できる権限が含まれています。"
            , "[" + PermissionNameCatalogArray[1][5] + "] 权限设置中，包含无法使用外部存储空间的权限。"
            , "[" + PermissionNameCatalogArray[1][6] + "] 權限設置中，包含無法使用外部存儲空間的權限。"
            , "В [" + PermissionNameCatalogArray[1][7] + "] включено разрешение на использование внешней памяти."
            , "La autoridad para usar almacenamiento externo está incluído en la autoridad para [" + PermissionNameCatalogArray[1][8] + "]."
            , "A autoridade para usar o armazenamento externo está incluída na autoridade para [" + PermissionNameCatalogArray[1][9] + "]."
            , "Otoritas penggunaan penyimpanan eksternal telah termasuk dalam otoritas [" + PermissionNameCatalogArray[1][10] + "]."
            , "Kebenaran untuk menggunakan ruang penyimpanan luaran disertakan dalam kebenaran untuk [" + PermissionNameCatalogArray[1][11] + "]."
            , "Quyền sử dụng bộ nhớ ngoài được bao gồm trong quyền [" + PermissionNameCatalogArray[1][12] + "]."
            , "สิทธิ์ในการเข้าใช้งานพื้นที่เก็บข้อมูลเพิ่มเติม ถูกรวมอยู่ในสิทธิ์ในการ [" + PermissionNameCatalogArray[1][13] + "]"
            , "[" + PermissionNameCatalogArray[1][14] + "] include il permesso di accesso all'archiviazione esterna."
            , "[" + PermissionNameCatalogArray[1][15] + "], harici depoya erişim izni içerir."
            , "يتم تضمين سلطة استخدام وحدة التخزين الخارجية في السلطة ل [" + PermissionNameCatalogArray[1][16] + "]."
        }
            // 20: note that bracketed terms depend on the device
            , {"* The terms inside [ ] may vary for each device."
            , "※ [ ] 안 명칭은 기기마다 약간 다를 수 있습니다."
            , "* Les termes entre [ ] peuvent varier pour chaque appareil."
            , "* Die Bedingungen [ ] können sich je nach Gerät variieren."
            , "※ [ ] の名称は端末ごとに異なる場合があります。"
            , "※ [ ] 内的名称，可能会根据不同设备而略有不同。"
            , "※ [ ] 內的名稱，可能會根據不同設備而略有不同。"
            , "※ Наименование [ ] различно для каждого устройства."
            , "* Los términos dentro del [ ] puede variar dependiendo del aparato."
            , "* Os termos dentro de [ ] podem variar para cada aparelho."
            , "* Istilah dalam [ ] mungkin berbeda tiap perangkat."
            , "* Istilah dalam [ ] mungkin berbeza bagi setiap peranti."
            , "* Các điều khoản trong [ ] có thể khác đối với từng thiết bị."
            , "※ ข้อตกลงภายใน [ ] อาจแตกต่างกันไปในแต่ละอุปกรณ์"
            , "※ Il testo tra [ ] potrebbe variare su dispositivi diversi."
            , "※ [ ] içindeki metinler cihaza göre değişiklik gösterebilir."
            , "* قد تختلف الشروط داخل [] لكل جهاز."
        }
    };

    /**
     * Ordered list of permissions to check, and the order carries meaning. getCheckPermissionCase
     * maps a single denial at index 0 (the phone permission added by the constructor) to case 3,
     * and at index 1 (the storage permission appended by setEnableRequestStoragePermission) to
     * case 5. Inserting or reordering entries would change which message and action a denial
     * produces.
     */
    private ArrayList<String> PERMISSIONS = new ArrayList<String>();

    /**
     * Guards setEnableRequestStoragePermission so the storage permission is appended at most once,
     * however often that method is called.
     */
    private boolean isEnableRequestStoragePermission = false;

    /**
     * Callback type stored in listener. This class only keeps the reference and hands it out
     * through getListener, so invoking it is up to the code that reads it.
     */
    public interface OnActiveUserCheckPermissionListener {
        void onActiveUserCheckPermissionListener();
    }

    /**
     * Public, and also reachable through setListener and getListener. It is null until a listener
     * is set.
     */
    public OnActiveUserCheckPermissionListener listener = null;

    /**
     * Intent action set by both requestPermission variants when they launch AgreementUIActivity.
     */
    public static final String CHECK_PERMISSION_ACTION = "com.daldavel.module.activeuser.CHECK_PERMISSION";
    public static final int CHECK_PERMISSION_REQUEST_CODE = 92295121;
    public static final int SETTING_ACTION_REQUEST_CODE = 923111211;

    /**
     * Returns the shared instance, creating it on first use. Creation runs the constructor, which
     * puts the phone permission at index 0 before any other method can append to PERMISSIONS.
     */
    public static CheckPermission getInstance() {
        if (mInstance == null) {
            synchronized (CheckPermission.class) {
                mInstance = new CheckPermission();
            }
        }
        return mInstance;
    }

    /**
     * Picks the short request message for the current permission case. Cases 3 and 4 use catalog
     * row 3 (device identification), and cases 5 and 6 use row 6 (storage). Any other value,
     * including 0 and 1, uses row 0, which names both. Example: with only the phone permission
     * denied the case is 3, so a Korean game language (column 1) returns row 3, column 1.
     */
    public String getToastMsg(Activity activity) {
        int language = selectLanguageIndex(activity);
        int cases = getCheckPermissionCase(activity);
        String message;

        switch (cases) {
            case 3:
            case 4:
                // Lookup pattern used throughout the class: take the entry for the chosen language
                // column, and fall back to English column 0 when that entry is null or empty
                // (TextUtils.isEmpty covers both).
                message = TextUtils.isEmpty(CheckPermissionWardCatalogArray[3][language])
                        ? CheckPermissionWardCatalogArray[3][0]
                        : CheckPermissionWardCatalogArray[3][language];
                break;

            case 5:
            case 6:
                message = TextUtils.isEmpty(CheckPermissionWardCatalogArray[6][language])
                        ? CheckPermissionWardCatalogArray[6][0]
                        : CheckPermissionWardCatalogArray[6][language];
                break;

            default:
                message = TextUtils.isEmpty(CheckPermissionWardCatalogArray[0][language])
                        ? CheckPermissionWardCatalogArray[0][0]
                        : CheckPermissionWardCatalogArray[0][language];
                break;
        }
        logger.d("[ActiveUserCheckPermission] getToastMsg : " + message);
        return message;
    }

    /**
     * Maps the game language and country from ModuleManager data to a catalog column from 0 to 16.
     * Both values are lower-cased with Locale.US, so matching does not depend on the device locale
     * (for example the Turkish dotless i). A null value becomes an empty string, which matches no
     * branch and lands on English column 0. Example: language "ZH" with country "HK" becomes "zh"
     * and "hk" and selects Traditional Chinese column 6.
     */
    private int selectLanguageIndex(Context context) {
        String language = ModuleManager.getDatas(context).getGameLanguage();
        String country = ModuleManager.getDatas(context).getHiveCountry();
        language = (language != null) ? language.toLowerCase(Locale.US) : "";
        country = (country != null) ? country.toLowerCase(Locale.US) : "";
        int language_index;

        if (TextUtils.equals(language, "en")) {
            language_index = 0; //en: English
        } else if (TextUtils.equals(language, "ko")) {
            language_index = 1; //ko: Korean
        } else if (TextUtils.equals(language, "fr")) {
            language_index = 2; //fr: French
        } else if (TextUtils.equals(language, "de")) {
            language_index = 3; //de: German
        } else if (TextUtils.equals(language, "ja")) {
            language_index = 4; //ja:Japanese
        } else if (TextUtils.equals(language, "zh-hans")) {
            return 5; //zh-hans: China:Simplified
        } else if (TextUtils.equals(language, "zh-hant")) {
            return 6; //zh-hant: Taiwan/Hongkong:Traditional
        } else if (TextUtils.equals(language, "zh")) { //zh: Traditional for tw/hk/mo, otherwise Simplified
            // Here the country decides the script, and only for the bare "zh" code. tw, hk and mo
            // give column 6; anything else, including an empty country, gives Simplified column 5.
            if (TextUtils.equals(country, "tw") || TextUtils.equals(country, "hk") || TextUtils.equals(country, "mo"))
                language_index = 6;
            else
                language_index = 5;
        } else if (TextUtils.equals(language, "ru")) {
            language_index = 7; //ru: Russian
        } else if (TextUtils.equals(language, "es")) {
            language_index = 8; //es: Spanish
        } else if (TextUtils.equals(language, "pt")) {
            language_index = 9; //pt: Portuguese
        } else if (TextUtils.equals(language, "in") || TextUtils.equals(language, "id")) {
            language_index = 10; //in/id: Indonesian
        } else if (TextUtils.equals(language, "vi")) {
            language_index = 12; //vi: Vietnamese
        } else if (TextUtils.equals(language, "th")) {
            language_index = 13; //th: Thai
        } else if (TextUtils.equals(language, "it")) {
            language_index = 14; //it: Italian
        } else if (TextUtils.equals(language, "tr")) {
            language_index = 15; //tr: Turkish
        } else if (TextUtils.equals(language, "ar")) {
            language_index = 16; //ar: Arabic
        } else {
            // Unrecognized languages, and a missing one, get English column 0.
            language_index = 0;
        }

        logger.d("[ActiveUserCheckPermission] selectLanguageIndex : " + language_index);
        return language_index;
    }

    /**
     * Builds the notice description for the permission popup as a ReceivedConfigurationData. When
     * nothing is missing it sets notice_show 0. Otherwise it sets notice_show 1 with a title, a
     * message, a button label and an action. The case from getCheckPermissionCase decides which
     * fields and rows are used; the language column only decides the translation. Example: with
     * both permissions denied the case is 1, which is odd, so the notice gets action 3, the OK
     * label from row 8 and the combined allow prompt from row 1.
     */
    public ActiveUserNetwork.ReceivedConfigurationData getWardCatalog(Activity activity) {
        logger.d("[ActiveUserCheckPermission] getWardCatalog");
        ActiveUserNetwork.ReceivedConfigurationData resultWardCatalog = new ActiveUserNetwork.ReceivedConfigurationData();

        int cases = getCheckPermissionCase(activity);
        int language = selectLanguageIndex(activity);

        // Case 0 means every entry in PERMISSIONS is granted, or the list is empty. The result
        // then carries notice_show 0, and no other field is set here.
        if (cases == 0) {
            logger.d("[ActiveUserCheckPermission] getWardCatalog - all permission granted");
            resultWardCatalog.notice_show = 0;
            return resultWardCatalog;
        } else {
            // Any non-zero case shows the notice, with its title taken from row 9.
            resultWardCatalog.notice_show = 1;
            resultWardCatalog.notice_title = TextUtils.isEmpty(CheckPermissionWardCatalogArray[9][language])
                    ? CheckPermissionWardCatalogArray[9][0]
                    : CheckPermissionWardCatalogArray[9][language];

            // Parity of the case chooses the button. Even values get notice_action 11, the
            // Settings label from row 7 and a package URL. Odd values get notice_action 3 and the
            // OK label from row 8, with no URL set here.
            if (cases % 2 == 0) {
                resultWardCatalog.notice_action = 11;
                // The URL has the form package:<app id>, built from ModuleManager data. If the app
                // id is null, the URL stays null instead of becoming the text "package:null".
                resultWardCatalog.notice_url = (ModuleManager.getDatas(activity).getAppID() == null) ? null
                        : "package:" + ModuleManager.getDatas(activity).getAppID();
                resultWardCatalog.notice_button = TextUtils.isEmpty(CheckPermissionWardCatalogArray[7][language])
                        ? CheckPermissionWardCatalogArray[7][0]
                        : CheckPermissionWardCatalogArray[7][language];
            } else {
                resultWardCatalog.notice_action = 3;
                resultWardCatalog.notice_button = TextUtils.isEmpty(CheckPermissionWardCatalogArray[8][language])
                        ? CheckPermissionWardCatalogArray[8][0]
                        : CheckPermissionWardCatalogArray[8][language];
            }

            String message;
            // Message choice follows the case. Case 1 uses the combined allow prompt (row 1). Even
            // cases use the go-to-settings-and-retry text (row 2). Case 3 uses the device
            // identification prompt (row 10) and case 5 the storage prompt (row 11). Anything else
            // gets the combined request text (row 0).
            switch (cases) {
                case 1:
                    message = TextUtils.isEmpty(CheckPermissionWardCatalogArray[1][language])
                            ? CheckPermissionWardCatalogArray[1][0]
                            : CheckPermissionWardCatalogArray[1][language];
                    break;
                case 2:
                case 4:
                case 6:
                    message = TextUtils.isEmpty(CheckPermissionWardCatalogArray[2][language])
                            ? CheckPermissionWardCatalogArray[2][0]
                            : CheckPermissionWardCatalogArray[2][language];
                    break;
                case 3:
                    message = TextUtils.isEmpty(CheckPermissionWardCatalogArray[10][language])
                            ? CheckPermissionWardCatalogArray[10][0]
                            : CheckPermissionWardCatalogArray[10][language];
                    break;
                case 5:
                    message = TextUtils.isEmpty(CheckPermissionWardCatalogArray[11][language])
                            ? CheckPermissionWardCatalogArray[11][0]
                            : CheckPermissionWardCatalogArray[11][language];
                    break;
                default:
                    message = TextUtils.isEmpty(CheckPermissionWardCatalogArray[0][language])
                            ? CheckPermissionWardCatalogArray[0][0]
                            : CheckPermissionWardCatalogArray[0][language];
            }
            resultWardCatalog.notice_message = message;
        }
        return resultWardCatalog;
    }

    /**
     * Returns three strings for a flipper view in the game language. Element 0 explains device
     * identification (rows 16 and 17), element 1 explains external storage (rows 18 and 19), and
     * element 2 is the skip label from row 15. The first two end with the row 20 note that
     * bracketed names differ per device, because rows 17 and 19 quote permission group names from
     * PermissionNameCatalogArray inside brackets.
     */
    public String[] getFlipperText(Context context) {
        logger.d("[ActiveUserCheckPermission] getFlipperText");
        String[] message = new String[3];
        String line1, line2, line3;
        int language = selectLanguageIndex(context);

        // Uses the same empty-entry fallback as elsewhere, so a missing translation shows English
        // rather than a blank line.
        line1 = TextUtils.isEmpty(CheckPermissionWardCatalogArray[16][language])
                ? CheckPermissionWardCatalogArray[16][0]
                : CheckPermissionWardCatalogArray[16][language];
        line2 = TextUtils.isEmpty(CheckPermissionWardCatalogArray[17][language])
                ? CheckPermissionWardCatalogArray[17][0]
                : CheckPermissionWardCatalogArray[17][language];
        line3 = TextUtils.isEmpty(CheckPermissionWardCatalogArray[20][language])
                ? CheckPermissionWardCatalogArray[20][0]
                : CheckPermissionWardCatalogArray[20][language];

        // One newline between the two explanation lines and a blank line before the note. The
        // layout is built into the string, so the view that shows it has to keep line breaks.
        message[0] = line1 + "\n" + line2 + "\n\n" + line3;

        line1 = TextUtils.isEmpty(CheckPermissionWardCatalogArray[18][language])
                ? CheckPermissionWardCatalogArray[18][0]
                : CheckPermissionWardCatalogArray[18][language];
        line2 = TextUtils.isEmpty(CheckPermissionWardCatalogArray[19][language])
                ? CheckPermissionWardCatalogArray[19][0]
                : CheckPermissionWardCatalogArray[19][language];
        line3 = TextUtils.isEmpty(CheckPermissionWardCatalogArray[20][language])
                ? CheckPermissionWardCatalogArray[20][0]
                : CheckPermissionWardCatalogArray[20][language];

        message[1] = line1 + "\n" + line2 + "\n\n" + line3;

        // Skip button label, returned as its own element rather than appended to a page.
        message[2] = TextUtils.isEmpty(CheckPermissionWardCatalogArray[15][language])
                ? CheckPermissionWardCatalogArray[15][0]
                : CheckPermissionWardCatalogArray[15][language];

        return message;
    }

    /**
     * Folds the grant state of PERMISSIONS into a case number. PackageManager defines GRANTED as 0
     * and DENIED as -1, so the sum is minus the number of denied permissions, and
     * fail_permission_index ends at the last denied position. A sum of 0 gives case 0. Exactly one
     * denial gives 3 at index 0, 5 at index 1 and 1 elsewhere. Two or more denials give 1.
     * Example: with [phone, storage] and only storage denied, the sum is -1 and the index is 1, so
     * the case is 5; with both denied the sum is -2, so the case is 1.
     */
    public int getCheckPermissionCase(Activity activity) {
        // Logs the list before checking, so the log shows which permissions a case was based on.
        for (String perm : PERMISSIONS) {
            logger.d("[ActiveUserCheckPermission] getCheckPermissionCase PERMISSIONS: " + perm);
        }

        int checkPermission;
        int permission_sum = 0;
        // Starts at 0, but it is read only when the sum is -1. In that case the loop has already
        // written it, so the initial value never decides a case.
        int fail_permission_index = 0;

        // Each denied permission lowers the sum by one; the last denied index is kept.
        for (int i = 0; i < PERMISSIONS.size(); i++) {
            // checkSelfPermission reflects the current grant state, so repeated calls can return a
            // different case after the user answers the system dialog or changes settings.
            if (activity.checkSelfPermission(PERMISSIONS.get(i)) == PackageManager.PERMISSION_GRANTED) {
                permission_sum += PackageManager.PERMISSION_GRANTED;
            } else {
                permission_sum += PackageManager.PERMISSION_DENIED;
                fail_permission_index = i;
            }
        }

        switch (permission_sum) {
            case PackageManager.PERMISSION_GRANTED:
                checkPermission = 0;
                break;
            // Exactly one denial. Its position tells which permission is missing, which relies on
            // the order set by the constructor and setEnableRequestStoragePermission.
            case -1:
                if (fail_permission_index == 0) {
                    checkPermission = 3;
                } else if (fail_permission_index == 1) {
                    checkPermission = 5;
                } else {
                    checkPermission = 1;
                }
                break;
            // Two or more denials share case 1, the same value as a single denial at an index
            // above 1.
            default:
                checkPermission = 1;
        }

        logger.d("[ActiveUserCheckPermission] selectCheckPermissionCase : " + checkPermission);
        return checkPermission;
    }

    /**
     * Returns the entries of PERMISSIONS that are not yet granted, in list order, ready to pass to
     * a request; an empty array means nothing to ask for. A denied phone permission is kept only
     * when the module data says the country code needs it. So the array can be empty while
     * getCheckPermissionCase still reports a missing phone permission.
     */
    public String[] getDeniedPermissionList(Context context) {
        logger.d("[ActiveUserCheckPermission] checkPermission");
        ArrayList<String> perms = new ArrayList<String>();

        for (String permission : PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                logger.d("[ActiveUserCheckPermission] " + permission + " permission denied.");

                // Only phone permissions are filtered by country. Any other denied permission,
                // such as the storage one, is always added.
                if(permission.equals(Manifest.permission.READ_PHONE_STATE)
                        || permission.equals(Manifest.permission.READ_PHONE_NUMBERS)){
                    // The country check reads ModuleData for ActiveUser.getActivity() rather than
                    // for the context argument, so the result follows that activity's module data.
                    if (ModuleData.getInstance(ActiveUser.getActivity()).needUsePhonePermissionWithHiveCountryCode()) {
                        logger.d("[ActiveUserCheckPermission] add phone permission (check hivecountry)");
                        perms.add(permission);
                    }
                } else {
                    perms.add(permission);
                }
            } else {
                logger.d("[ActiveUserCheckPermission] " + permission + " permission granted.");
            }
        }
        // Returns a new array built from a local list, so changing it does not touch PERMISSIONS.
        return perms.toArray(new String[perms.size()]);
    }

    /**
     * Opens AgreementUIActivity with CHECK_PERMISSION_ACTION and passes requests as the
     * PermissionRequest extra. The launch goes through runOnUiThread, so this method can be called
     * from a background thread. Called off the UI thread, it returns before the launch runs.
     */
    public void requestPermission(Activity activity, final String requests) {
        logger.d("[ActiveUserCheckPermission] requestPermission with requests");

        // Copy held in a final local so the anonymous Runnable can capture it.
        final Activity _activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent targetIntent = new Intent(_activity, AgreementUIActivity.class);
                targetIntent.putExtra("PermissionRequest", requests);
                targetIntent.setAction(CHECK_PERMISSION_ACTION);
                _activity.startActivity(targetIntent);
            }
        });
    }

    /**
     * Same launch as the variant above, but with no PermissionRequest extra on the intent.
     */
    public void requestPermission(Activity activity) {
        logger.d("[ActiveUserCheckPermission] requestPermission.");

        final Activity _activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent targetIntent = new Intent(_activity, AgreementUIActivity.class);
                targetIntent.setAction(CHECK_PERMISSION_ACTION);
                _activity.startActivity(targetIntent);
            }
        });
    }

    /**
     * Replaces any listener set before; passing null clears it.
     */
    public void setListener(OnActiveUserCheckPermissionListener listener) {
        logger.d("[ActiveUserCheckPermission] setParam");
        this.listener = listener;
    }

    /**
     * Returns whatever setListener or a direct write to the public field last stored, or null.
     */
    public OnActiveUserCheckPermissionListener getListener() {
        return listener;
    }

    /**
     * Appends the storage permission to PERMISSIONS on the first call: READ_EXTERNAL_STORAGE on
     * API 29 and later, WRITE_EXTERNAL_STORAGE before that. The constructor has already added the
     * phone permission, so the storage entry lands at index 1, the position that
     * getCheckPermissionCase maps to case 5.
     */
    public void setEnableRequestStoragePermission() {
        logger.d("[ActiveUserCheckPermission] setEnableRequestStoragePermission");
        if (!isEnableRequestStoragePermission) {
            if (Build.VERSION.SDK_INT >= 29) {
                PERMISSIONS.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // Set after the check, so repeat calls skip the append. Nothing in this class clears the
        // flag.
        isEnableRequestStoragePermission = true;
    }

    /**
     * Records in ActiveUserProperties that the permission notice has been handled, by writing
     * check_permission_checked under check_permission_data and storing the properties through the
     * context. While ActiveUser reports that the permission view is not shown, nothing is written,
     * so shouldShowRequestPermissions keeps treating every denial as unexplained.
     */
    public void checked(Context context) {
        logger.d("[ActiveUserCheckPermission] checked");
        if (ActiveUser.getIsShowPermissionView()) {
            logger.d("[ActiveUserCheckPermission] checked, save check permission value");
            ActiveUserProperties.setProperty("check_permission_data", "check_permission_checked");
            ActiveUserProperties.storeProperties(context);
        } else {
            logger.d("[ActiveUserCheckPermission] checked, ignore check permission value");
        }
    }

    /**
     * Reports whether nothing remains to explain. It takes the denied list for
     * ActiveUser.getActivity(), filters it through shouldShowRequestPermissions, and returns true
     * when the filter yields null or an empty array. Before checked has stored its marker, any
     * denied permission in that list makes this false, unless checking it throws.
     */
    public boolean isChecked() {
        String perms[] = shouldShowRequestPermissions(ActiveUser.getActivity(), getDeniedPermissionList(ActiveUser.getActivity()));
        logger.d("[ActiveUserCheckPermission] isChecked  showPermissions : " + perms);
        // A null result and an empty array both count as nothing left to show.
        boolean isChecked = (perms == null) ? true : (perms.length == 0 ? true : false);
        logger.d("[ActiveUserCheckPermission] isChecked : " + isChecked);
        return isChecked;
    }

    /**
     * Narrows permissions down to those that still need an explanation, dropping any that are
     * already granted. While the stored marker is absent, every remaining denial is kept. Once
     * checked has stored the marker, a denial is kept only when
     * shouldShowRequestPermissionRationale returns true, so a permission denied with "don't ask
     * again" drops out. A null input gives null, not an empty array.
     */
    public String[] shouldShowRequestPermissions(Activity activity, String[] permissions) {
        // Read once before the loop, so one marker value applies to every permission in the input.
        boolean isChecked = TextUtils.equals(ActiveUserProperties.getProperty("check_permission_data"), "check_permission_checked");
        logger.d("[ActiveUserCheckPermission] shouldShowRequestPermissions isChecked(properties) : " + isChecked);

        if (permissions == null) {
            return null;
        }

        ArrayList<String> showInfoPermissions = new ArrayList<String>();

        for (String permission : permissions) {
            try {
                // Checks the grant state again, so a permission granted after the input array was
                // built is dropped here.
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    if (!isChecked) {
                        showInfoPermissions.add(permission);
                        logger.d("[ActiveUserCheckPermission] not isChecked " + showInfoPermissions);
                    } else {
                        if (activity.shouldShowRequestPermissionRationale(permission)) {
                            showInfoPermissions.add(permission);
                            logger.d("[ActiveUserCheckPermission] isChecked and shouldShowRequestPermissionRationale : " + showInfoPermissions);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure on one permission is logged and leaves that permission out, while the
                // loop goes on with the rest.
                logger.d("[ActiveUserCheckPermission] shouldShowRequestPermissions exception : " + e.toString());
            }
        }
        return showInfoPermissions.toArray(new String[showInfoPermissions.size()]);
    }

    /**
     * Private, so instances come only from getInstance. It seeds PERMISSIONS with the phone
     * permission at index 0: READ_PHONE_STATE below API 26 and READ_PHONE_NUMBERS from API 26 on.
     * getDeniedPermissionList's phone check accepts either name, so the country filter applies on
     * both API ranges.
     */
    private CheckPermission() {
        logger.d("[ActiveUserCheckPermission] create");

        if (Build.VERSION.SDK_INT < 26) {
            PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
        } else {
            PERMISSIONS.add(Manifest.permission.READ_PHONE_NUMBERS);
        }
    }
}
