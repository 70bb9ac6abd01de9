/*
 * Builds a localized HTML page that asks the user to pick one of two shops, using a static table
 * of translated strings. getShowPaymentLocalHTMLSource reads the language and country settings
 * through ModuleManager and turns them into a column number with selectLanguage. It tries the game
 * language first, then the language setting, then falls back to English. It then takes seven
 * strings from that column and passes them to createHTMLSource, which splices them into a fixed,
 * responsive page. Every member is static, nothing is cached, and the tapped link's href is the
 * only way the page reports the choice.
 */
package com.daldavel.module.hiveiap;

import android.content.Context;
import android.text.TextUtils;

import com.daldavel.module.manager.ModuleManager;

import java.util.Locale;

/**
 * Holds only static members and never needs an instance. The row order of the table is a contract:
 * getShowPaymentLocalHTMLSource reads rows 0 to 6 by fixed index, and the column is whatever
 * number selectLanguage returns. Adding a language therefore means adding an entry at the same
 * position in every row and a matching branch in selectLanguage.
 */
public class HiveIAPWardCatalog {

	// Each row holds one text in 16 languages, indexed by selectLanguage()
	public final static String hiveIAPWardCatalogArray[][] = {
			// Title
			{ "Select Shop", "\uc0c1\uc810\uc120\ud0dd",
					"S\u00e9lectionne un shop", "W\u00e4hle Shop",
					"\u30b7\u30e7\u30c3\u30d7\u9078\u629e",
					"\u8ba1\u8d39\u65b9\u5f0f\u9009\u62e9",
					"\u5546\u57ce\u9078\u64c7",
					"\u0412\u044b\u0431\u0440\u0430\u0442\u044c \u043c\u0430\u0433\u0430\u0437\u0438\u043d",
					"Seleccionar Tienda", "Selecione Loja", "Pilih Toko",
					"Pilih Kedai", "Ch\u1ecdn C\u1eeda H\u00e0ng",
					"\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e23\u0e49\u0e32\u0e19\u0e04\u0e49\u0e32",
					"Seleziona il negozio", "Ma\u011faza Se\u00e7" },
			// Text1 description
			{ "Lebi Shop is only available in China.",
					"\ub7ec\ube44\ub294 \uc911\uad6d\ub300\ub959\uc5d0\uc11c\ub9cc \uc0ac\uc6a9\ub429\ub2c8\ub2e4.",
					"Le lebi shop est seulement disponible en Chine.",
					"Lebi Shop ist nur in China verf\u00fcgbar.",
					"Lebi\u306f\u4e2d\u56fd\u3067\u306e\u307f\u4f7f\u308f\u308c\u307e\u3059\u3002",
					"\u4e50\u5e01\u4ec5\u9650\u4e2d\u56fd\u5927\u9646\u5730\u533a\u4f7f\u7528\u3002",
					"\u5927\u5ef3\u53ea\u5728\u4e2d\u570b\u5730\u5340\u53ef\u4ee5\u4f7f\u7528",
					"Lebi \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0441\u044f \u0442\u043e\u043b\u044c\u043a\u043e \u0432 \u041a\u0438\u0442\u0430\u0435.",
					"Tienda Lebi s\u00f3lo est\u00e1 disponible en China.",
					"Loja Lebi s\u00f3 est\u00e1 dispon\u00edvel na China.",
					"Toko Lebi hanya bisa digunakan di Tiongkok.",
					"Kedai Lebi hanya digunakan di China.",
					"C\u1eeda H\u00e0ng Lebi ch\u1ec9 kh\u1ea3 d\u1ee5ng \u1edf Trung Qu\u1ed1c.",
					"\u0e23\u0e49\u0e32\u0e19\u0e04\u0e49\u0e32 Lebi \u0e21\u0e35\u0e40\u0e09\u0e1e\u0e32\u0e30\u0e1b\u0e23\u0e30\u0e40\u0e17\u0e28\u0e08\u0e35\u0e19",
					"Lebi Shop \u00e8 disponibile solo in Cina.",
					"Lebi Ma\u011fazas\u0131 sade\u00e7e \u00c7in'de mevcuttur." },
			// Text2 description
			{ "Lebi can be used to buy items in all games.",
					"\ub7ec\ube44\ub294 \ubaa8\ub4e0 \uac8c\uc784\ub0b4 \uc544\uc774\ud15c \uad6c\ub9e4\uac00 \uac00\ub2a5\ud569\ub2c8\ub2e4.",
					"Lebi peut \u00eatre utilis\u00e9 pour acheter des objets dans tous les jeux.",
					"Lebi kann genutzt werden, um in allen Spielen Items zu kaufen.",
					"Lebi\u3067\u306f\u5168\u3066\u306e\u30b2\u30fc\u30e0\u306e\u30a2\u30a4\u30c6\u30e0\u3092\u8cfc\u5165\u3067\u304d\u307e\u3059\u3002",
					"\u4e50\u5e01\u53ef\u7528\u4e8e\u8d2d\u4e70\u4e50\u5e01\u5546\u5e97\u6240\u6709\u6e38\u620f\u7684\u9053\u5177\u3002",
					"\u6a02\u5e63\u53ef\u7528\u65bc\u8cfc\u8cb7\u6a02\u5e63\u5546\u5e97\u5167\u6240\u6709\u904a\u6232\u7684\u9053\u5177\u3002",
					"\u0412\u0441\u0435 \u0432\u043d\u0443\u0442\u0440\u0438\u0438\u0433\u0440\u043e\u0432\u044b\u0435 \u043f\u043e\u043a\u0443\u043f\u043a\u0438 \u0432 \u0438\u0433\u0440\u0435 \u043c\u043e\u0433\u0443\u0442 \u0431\u044b\u0442\u044c \u0441\u043e\u0432\u0435\u0440\u0448\u0435\u043d\u044b \u0447\u0435\u0440\u0435\u0437 Lebi.",
					"Lebi se puede usar para comprar art\u00edculos en todos los juegos.",
					"Lebi pode ser usada para comprar itens em todos os jogos.",
					"Lebi bisa digunakan untuk membeli item semua game.",
					"Lebi boleh digunakan untuk membeli barangan dalam semua permainan.",
					"C\u00f3 th\u1ec3 d\u00f9ng Lebi \u0111\u1ec3 mua v\u1eadt ph\u1ea9m trong t\u1ea5t c\u1ea3 c\u00e1c game.",
					"\u0e04\u0e38\u0e13\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e43\u0e0a\u0e49 Lebi \u0e43\u0e19\u0e01\u0e32\u0e23\u0e0b\u0e37\u0e49\u0e2d\u0e44\u0e2d\u0e40\u0e17\u0e47\u0e21\u0e15\u0e48\u0e32\u0e07\u0e46 \u0e44\u0e14\u0e49\u0e17\u0e38\u0e01\u0e40\u0e01\u0e21",
					"Puoi usare Lebi per acquistare oggetti in tutti i giochi.",
					"Lebi, t\u00fcm oyunlarda nesne sat\u0131n al\u0131m\u0131 i\u00e7in kullan\u0131l\u0131r." },
			// Text3 description
			{ "Alipay, Tenpay, bank cards, and carrier pre-paid cards can be used to recharge Lebi.",
					"\ub7ec\ube44\ub294 \uc54c\ub9ac\ud398\uc774, \ud0e0\ud398\uc774, \uc740\ud589\uce74\ub4dc, \uc6b4\uc601\uc0ac \ucda9\uc804\uce74\ub4dc\ub4f1 \ucda9\uc804 \ubc29\ubc95\uc744 \uc9c0\uc6d0\ud569\ub2c8\ub2e4.",
					"Alipay, Tenpay, les cartes bancaires, et les cartes pr\u00e9pay\u00e9es des op\u00e9rateurs peuvent \u00eatre utilis\u00e9s pour recharger Lebi.",
					"Alipay, Tenpay, Bankkarten und Betreiber-Prepaidkarten k\u00f6nnen zur Aufladung von Lebi genutzt werden.",
					"Lebi\u306fAlipay\u3001Tenpay\u3001\u9280\u884c\u30ab\u30fc\u30c9\u3001\u30d7\u30ea\u30da\u30a4\u30c9\u30ab\u30fc\u30c9\u306a\u3069\u3067\u30c1\u30e3\u30fc\u30b8\u3067\u304d\u307e\u3059\u3002",
					"\u4e50\u5e01\u652f\u6301\u652f\u4ed8\u5b9d\u3001\u8d22\u4ed8\u901a\u3001\u94f6\u884c\u5361\u3001\u624b\u673a\u5145\u503c\u5361\u7b49\u65b9\u5f0f\u5145\u503c\u3002",
					"\u5927\u5ef3\u5167\u8cfc\u8cb7\u6642\u53ef\u4f7f\u7528\u652f\u4ed8\u5bf6,\u8ca1\u4ed8\u901a, \u9280\u884c\u6838\u767c\u5361, \u9810\u4ed8\u5361..\u7b49\u65b9\u5f0f\u52a0\u503c",
					"\u041f\u043e\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435 Lebi \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043e\u0441\u0443\u0449\u0435\u0441\u0442\u0432\u043b\u0435\u043d\u043e \u0441 \u043f\u043e\u043c\u043e\u0449\u044c\u044e Alipay, Tenpay, \u0431\u0430\u043d\u043a\u043e\u0432\u0441\u043a\u0438\u0445 \u043a\u0430\u0440\u0442, \u043f\u0440\u0435\u0434\u043e\u043f\u043b\u0430\u0447\u0435\u043d\u043d\u044b\u0445 \u043a\u0430\u0440\u0442.",
					"Alipay, Tenpay, tarjetas bancarias, y tarjetas portadores de prepago pueden ser utilizados para recargar Lebi.",
					"Alipay, Tenpay, cart\u00e3o do banco, e cart\u00e3o pr\u00e9-pago do portador podem ser usados para recarregar Lebi.",
					"Alipay, Tenpay, kartu bank, dan kartu pre-paid provider bisa digunakan untuk isi ulang Lebi.",
					"Alipay, Tenpay, kad bank, dan kad pra-bayar pembawa boleh digunakan untuk caj semula Lebi.",
					"C\u00f3 th\u1ec3 n\u1ea1p ti\u1ec1n v\u00e0o Lebi th\u00f4ng qua Alipay, Tenpay, th\u1ebb ng\u00e2n h\u00e0ng v\u00e0 th\u1ebb \u0111i\u1ec7n tho\u1ea1i tr\u1ea3 tr\u01b0\u1edbc.",
					"\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e43\u0e0a\u0e49 Alipay, Tenpay, \u0e1a\u0e31\u0e15\u0e23\u0e40\u0e04\u0e23\u0e14\u0e34\u0e15\u0e18\u0e19\u0e32\u0e04\u0e32\u0e23 \u0e41\u0e25\u0e30\u0e1a\u0e31\u0e15\u0e23\u0e40\u0e15\u0e34\u0e21\u0e40\u0e07\u0e34\u0e19\u0e02\u0e2d\u0e07\u0e1c\u0e39\u0e49\u0e43\u0e2b\u0e49\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23\u0e15\u0e48\u0e32\u0e07\u0e46 \u0e43\u0e19\u0e01\u0e32\u0e23\u0e40\u0e15\u0e34\u0e21 Lebi \u0e44\u0e14\u0e49",
					"Puoi usare Alipay, Tenpay, carte bancarie e carte telefoniche prepagate per ricaricare Lebi.",
					"Alipay, Tenpay, banka kartlar\u0131 ve ta\u015f\u0131y\u0131c\u0131 \u00f6n \u00f6demeli kartlar Lebi'nin dolumu i\u00e7in kullan\u0131labilir." },
			// Service name (Lebi)
			{ "Lebi", "Lebi", "Lebi", "Lebi", "Lebi", "\u4e50\u5e01",
					"\u6a02\u5e63", "Lebi", "Lebi", "Lebi", "Lebi", "Lebi",
					"Lebi", "Lebi", "Lebi", "Lebi" },
			// Service name (Google Play)
			{ "Google Play", "googleplay", "Google Play", "Google Play",
					"Google Play", "Google Play", "googleplay",
					"Google Play", "Google Play", "Google Play",
					"Google Play", "Google Play", "Google Play",
					"Google Play", "Google Play", "Google Play" },
			// Information
			{ "You can go to Settings to change the Shop later.",
					"\uc774\ud6c4 \uc0c1\uc810\ubcc0\uacbd\uc740 \uc124\uc815\uc5d0\uc11c \ud558\uc2e4 \uc218 \uc788\uc2b5\ub2c8\ub2e4. ",
					"Tu peux aller dans les Param\u00e8tres pour changer le shop.",
					"Der Shop kann sp\u00e4ter in den Einstellungen ge\u00e4ndert werden.",
					"\u30b7\u30e7\u30c3\u30d7\u306f\u8a2d\u5b9a\u3067\u5909\u66f4\u3067\u304d\u307e\u3059\u3002",
					"\u968f\u65f6\u53ef\u5728\u8bbe\u7f6e\u4e2d\u53d8\u66f4\u8ba1\u8d39\u65b9\u5f0f\u3002",
					"\u8b8a\u66f4\u5546\u57ce\u5167\u5bb9\u8cc7\u6599\u53ef\u5728\u8a2d\u5b9a\u5b8c\u6210",
					"\u0421\u0442\u043e\u0440 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0441\u043c\u0435\u043d\u0435\u043d \u0432 \u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u0445.",
					"Puedes ir a la Configuraciones para cambiar la Tienda despu\u00e9s.",
					"Voc\u00ea pode ir para Configura\u00e7\u00e3o para mudar a Loja depois.",
					"Silakan akses Settings Pengaturan untuk mengubah Toko.",
					"Sila pergi ke Penetapan untuk menukar Kedai nanti.",
					"B\u1ea1n c\u00f3 th\u1ec3 v\u00e0o ph\u1ea7n C\u00e0i \u0111\u1eb7t \u0111\u1ec3 thay \u0111\u1ed5i C\u1eeda h\u00e0ng sau.",
					"\u0e04\u0e38\u0e13\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e44\u0e1b\u0e17\u0e35\u0e48 \u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32\u0e40\u0e01\u0e21 \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e1b\u0e25\u0e35\u0e48\u0e22\u0e19\u0e23\u0e49\u0e32\u0e19\u0e04\u0e49\u0e32\u0e43\u0e19\u0e20\u0e32\u0e22\u0e2b\u0e25\u0e31\u0e07\u0e44\u0e14\u0e49",
					"Puoi aprire le Impostazioni e scegliere un altro negozio in qualsiasi momento.",
					"Ma\u011fazay\u0131 sonra de\u011fi\u015ftirmek i\u00e7in Ayarlar'a gidebilirsin." } };

	// The title is not shown; text1 is the headline, text2 and text3 form the body text
	public static String createHTMLSource(String title, String text1,
			String text2, String text3, String vervice1, String vervice2,
			String text4) {
		// Builds the whole document in one concatenation. It has two style blocks chosen by media
		// query: the first applies in landscape or at an aspect ratio of at least 13/9, the second
		// in portrait or at 13/9 or narrower. Inside each block, nested queries step the root font
		// size and pixel offsets by screen height in landscape and by width in portrait. The base
		// 62.5% makes 1rem 10px at a 16px default, so the 3.4rem headline is 34px. The 31.25% step
		// gives 5px per rem, shrinking it to 17px. In portrait the first link floats left and the
		// second right (nth-child), so swapping the anchors swaps their sides. The visible
		// heading's text is made transparent so only its background logo shows.
		String htmlSource = "<html lang=\"en\">\r\n"
				+ "<head>\r\n"
				+ "<meta charset=\"utf-8\" />\r\n"
				+ "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; minimum-scale=1.0; user-scalable=no;\" />\r\n"
				+ "<meta name=\"format-detection\" content=\"telephone=no\" />\r\n"
				+ "<style media=\"only screen and (orientation : landscape),(min-aspect-ratio: 13/9)\" >\r\n"
				+ "@charset \"utf-8\";\r\n"
				+ "\r\n"
				+ "/* Daldavel HIVE Team. Author : Han Doyun 2015-06-12. Edit : Han Doyun 2015-06-12 */\r\n"
				+ "html	{height:100%;-webkit-text-size-adjust:none;font-size:62.5%;}\r\n"
				+ "body		{height:100%;margin:0;padding:0;font-family:HelveticaNeue, sans-serif;background:#bd1e00 url('http://images.example/markup/img/2015/iap/l_bg_body.png') no-repeat 0 0;background-size:100% auto;}\r\n"
				+ "\r\n"
				+ "#HIVEselectshop	{width:100%;height:100%;position:relative;margin:0;padding:228px 0 0;background:url('http://images.example/markup/img/2015/iap/l_bg_check.png') no-repeat 60px 40px;background-size:140px 159px;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n"
				+ "#HIVEselectshop h1	{width:126px;height:22px;position:absolute;top:30px;right:30px;margin:0;padding:0;color:rgba(0,0,0,0);background:url('http://images.example/markup/img/2015/iap/logo_hive.png') no-repeat right top;background-size:100% auto;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 14px;padding:0 60px;font-size:3.4rem;font-weight:bold;line-height:130%;color:#fff;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 38px;padding:0 60px;font-size:2.6rem;line-height:138%;color:#ffa08e;}\r\n"
				+ "#HIVEselectshop .notice	{width:100%;min-height:60px;position:absolute;bottom:0;left:0;margin:0;padding:16px 60px;font-size:2.0rem;line-height:140%;color:#fe8169;background-color:#892310;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 0 0 66px;}\r\n"
				+ "#HIVEselectshop .select_shop:after	{content:'';display:block;overflow:hidden;clear:both;}\r\n"
				+ "#HIVEselectshop .select_shop a	{width:25%;height:76px;display:block;float:left;margin-right:20px;text-align:center;text-decoration:none;font-weight:bold;font-size:3.2rem;line-height:76px;color:#bd1e00;-webkit-border-radius:20px;border-radius:20px;background-color:#fff;}\r\n"
				+ "\r\n" + "@media (max-height:319px)	{\r\n"
				+ "html	{font-size:29.29%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:106px 0 0;background:url('http://images.example/markup/img/2015/iap/l_bg_check.png') no-repeat 28px 18px;background-size:65px 74px;}\r\n"
				+ "#HIVEselectshop h1	{width:59px;height:10px;top:14px;right:14px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 6px;padding:0 28px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 17px;padding:0 28px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:28px;padding:7px 28px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 0 0 30px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:35px;margin-right:9px;line-height:35px;-webkit-border-radius:9px;border-radius:9px;}\r\n"
				+ "}\r\n" + "\r\n"
				+ "@media (min-height:320px) and (max-height:345px)	{\r\n"
				+ "html	{font-size:31.25%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:114px 0 0;background:url('http://images.example/markup/img/2015/iap/l_bg_check.png') no-repeat 30px 20px;background-size:70px 79px;}\r\n"
				+ "#HIVEselectshop h1	{width:63px;height:11px;top:15px;right:15px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 7px;padding:0 30px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 19px;padding:0 30px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:30px;padding:8px 30px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 0 0 33px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:38px;margin-right:10px;line-height:38px;-webkit-border-radius:10px;border-radius:10px;}\r\n"
				+ "}\r\n" + "\r\n"
				+ "@media (min-height:346px) and (max-height:359px)	{\r\n"
				+ "html	{font-size:33.78%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:123px 0 0;background:url('http://images.example/markup/img/2015/iap/l_bg_check.png') no-repeat 32px 21px;background-size:75px 85px;}\r\n"
				+ "#HIVEselectshop h1	{width:68px;height:11px;top:16px;right:16px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 7px;padding:0 32px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 20px;padding:0 32px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:32px;padding:8px 32px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 0 0 35px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:41px;margin-right:10px;line-height:41px;-webkit-border-radius:10px;border-radius:10px;}\r\n"
				+ "}\r\n" + "\r\n"
				+ "@media (min-height:360px) and (max-height:374px)	{\r\n"
				+ "html	{font-size:35.15%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:128px 0 0;background:url('http://images.example/markup/img/2015/iap/l_bg_check.png') no-repeat 33px 22px;background-size:78px 89px;}\r\n"
				+ "#HIVEselectshop h1	{width:70px;height:12px;top:16px;right:16px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 7px;padding:0 33px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 21px;padding:0 33px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:33px;padding:9px 33px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 0 0 37px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:42px;margin-right:11px;line-height:42px;-webkit-border-radius:11px;border-radius:11px;}\r\n"
				+ "}\r\n" + "\r\n"
				+ "@media (min-height:375px) and (max-height:383px)	{\r\n"
				+ "html	{font-size:36.62%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:133px 0 0;background:url('http://images.example/markup/img/2015/iap/l_bg_check.png') no-repeat 35px 23px;background-size:82px 93px;}\r\n"
				+ "#HIVEselectshop h1	{width:73px;height:12px;top:17px;right:17px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 8px;padding:0 35px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 22px;padding:0 35px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:35px;padding:9px 35px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 0 0 38px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:44px;margin-right:11px;line-height:44px;-webkit-border-radius:11px;border-radius:11px;}\r\n"
				+ "}\r\n" + "\r\n"
				+ "@media (min-height:384px) and (max-height:399px)	{\r\n"
				+ "html	{font-size:37.5%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:136px 0 0;background:url('http://images.example/markup/img/2015/iap/l_bg_check.png') no-repeat 36px 24px;background-size:84px 95px;}\r\n"
				+ "#HIVEselectshop h1	{width:75px;height:13px;top:18px;right:18px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 8px;padding:0 36px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 22px;padding:0 36px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:36px;padding:9px 36px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 0 0 39px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:45px;margin-right:12px;line-height:45px;-webkit-border-radius:12px;border-radius:12px;}\r\n"
				+ "}\r\n" + "\r\n"
				+ "@media (min-height:400px) and (max-height:479px)	{\r\n"
				+ "html	{font-size:39.06%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:142px 0 0;background:url('http://images.example/markup/img/2015/iap/l_bg_check.png') no-repeat 37px 25px;background-size:87px 99px;}\r\n"
				+ "#HIVEselectshop h1	{width:78px;height:13px;top:18px;right:18px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 8px;padding:0 37px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 23px;padding:0 37px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:37px;padding:10px 37px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 0 0 41px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:47px;margin-right:12px;line-height:47px;-webkit-border-radius:12px;border-radius:12px;}\r\n"
				+ "}\r\n" + "\r\n"
				+ "@media (min-height:480px) and (max-height:599px)	{\r\n"
				+ "html	{font-size:46.87%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:171px 0 0;background:url('http://images.example/markup/img/2015/iap/l_bg_check.png') no-repeat 45px 30px;background-size:105px 119px;}\r\n"
				+ "#HIVEselectshop h1	{width:94px;height:16px;top:22px;right:22px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 10px;padding:0 45px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 28px;padding:0 45px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:45px;padding:12px 45px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 0 0 49px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:57px;margin-right:15px;line-height:57px;-webkit-border-radius:15px;border-radius:15px;}\r\n"
				+ "}\r\n" + "\r\n"
				+ "@media (min-height:600px) and (max-height:719px)	{\r\n"
				+ "html	{font-size:58.59%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:213px 0 0;background:url('http://images.example/markup/img/2015/iap/l_bg_check.png') no-repeat 56px 37px;background-size:131px 149px;}\r\n"
				+ "#HIVEselectshop h1	{width:118px;height:20px;top:28px;right:28px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 13px;padding:0 56px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 35px;padding:0 56px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:56px;padding:15px 56px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 0 0 61px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:71px;margin-right:18px;line-height:71px;-webkit-border-radius:18px;border-radius:18px;}\r\n"
				+ "}\r\n" + "</style>\r\n"
				+ "<style media=\"only screen and (orientation : portrait),(max-aspect-ratio: 13/9)\" >\r\n"
				+ "@charset \"utf-8\";\r\n"
				+ "\r\n"
				+ "/* Daldavel HIVE Team. Author : Han Doyun 2015-06-12. Edit : Han Doyun 2015-06-12 */\r\n"
				+ "html	{height:100%;-webkit-text-size-adjust:none;font-size:62.5%;}\r\n"
				+ "body		{height:100%;margin:0;padding:0;font-family:HelveticaNeue, sans-serif;background:#bd1e00 url('http://images.example/markup/img/2015/iap/p_bg_body.png') no-repeat 0 0;background-size:100% auto;}\r\n"
				+ "\r\n"
				+ "#HIVEselectshop	{width:100%;height:100%;position:relative;margin:0;padding:344px 0 0;background:url('http://images.example/markup/img/2015/iap/p_bg_check.png') no-repeat 70px 66px;background-size:194px 219px;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n"
				+ "#HIVEselectshop h1	{width:126px;height:22px;position:absolute;top:30px;right:30px;margin:0;padding:0;color:rgba(0,0,0,0);background:url('http://images.example/markup/img/2015/iap/logo_hive.png') no-repeat right top;background-size:100% auto;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 16px;padding:0 58px;font-size:3.4rem;font-weight:bold;line-height:130%;color:#fff;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 78px;padding:0 58px;font-size:2.6rem;line-height:138%;color:#ffa08e;}\r\n"
				+ "#HIVEselectshop .notice	{width:100%;min-height:60px;position:absolute;bottom:0;left:0;margin:0;padding:16px 40px;font-size:2.0rem;line-height:140%;color:#fe8169;background-color:#892310;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 70px;}\r\n"
				+ "#HIVEselectshop .select_shop:after	{content:'';display:block;overflow:hidden;clear:both;}\r\n"
				+ "#HIVEselectshop .select_shop a	{width:48%;height:76px;display:block;text-align:center;text-decoration:none;font-weight:bold;font-size:3.2rem;line-height:76px;color:#bd1e00;-webkit-border-radius:20px;border-radius:20px;background-color:#fff;}\r\n"
				+ "#HIVEselectshop .select_shop a:nth-child(1)	{float:left;}\r\n"
				+ "#HIVEselectshop .select_shop a:nth-child(2)	{float:right;}\r\n"
				+ "\r\n" + "@media (max-width:359px) {\r\n"
				+ "html	{font-size:31.25%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:172px 0 0;background:url('http://images.example/markup/img/2015/iap/p_bg_check.png') no-repeat 35px 33px;background-size:97px 109px;}\r\n"
				+ "#HIVEselectshop h1	{width:63px;height:11px;top:15px;right:15px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 8px;padding:0 29px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 39px;padding:0 29px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:30px;padding:8px 20px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 35px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:38px;line-height:38px;-webkit-border-radius:10px;border-radius:10px;}\r\n"
				+ "}\r\n" + "\r\n"
				+ "@media (min-width:360px) and (max-width:413px)    {\r\n"
				+ "html	{font-size:35.16%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:193px 0 0;background:url('http://images.example/markup/img/2015/iap/p_bg_check.png') no-repeat 39px 37px;background-size:109px 123px;}\r\n"
				+ "#HIVEselectshop h1	{width:70px;height:12px;top:16px;right:16px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 9px;padding:0 32px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 43px;padding:0 32px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:33px;padding:9px 22px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 39px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:42px;line-height:42px;-webkit-border-radius:11px;border-radius:11px;}\r\n"
				+ "}\r\n" + "\r\n"
				+ "@media (min-width:414px) and (max-width:479px)    {\r\n"
				+ "html	{font-size:40.43%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:222px 0 0;background:url('http://images.example/markup/img/2015/iap/p_bg_check.png') no-repeat 45px 42px;background-size:125px 141px;}\r\n"
				+ "#HIVEselectshop h1	{width:81px;height:14px;top:19px;right:19px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 10px;padding:0 37px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 50px;padding:0 37px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:38px;padding:10px 25px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 45px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:49px;line-height:49px;-webkit-border-radius:12px;border-radius:12px;}\r\n"
				+ "}\r\n" + "\r\n"
				+ "@media (min-width:480px) and (max-width:599px)    {\r\n"
				+ "html	{font-size:46.88%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:258px 0 0;background:url('http://images.example/markup/img/2015/iap/p_bg_check.png') no-repeat 52px 49px;background-size:145px 164px;}\r\n"
				+ "#HIVEselectshop h1	{width:94px;height:16px;top:22px;right:22px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 12px;padding:0 43px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 58px;padding:0 43px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:45px;padding:12px 30px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 52px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:57px;line-height:57px;-webkit-border-radius:15px;border-radius:15px;}\r\n"
				+ "}\r\n" + "\r\n"
				+ "@media (min-width:600px) and (max-width:639px)    {\r\n"
				+ "html	{font-size:58.59%;}\r\n" + "\r\n"
				+ "#HIVEselectshop	{padding:322px 0 0;background:url('http://images.example/markup/img/2015/iap/p_bg_check.png') no-repeat 65px 61px;background-size:181px 205px;}\r\n"
				+ "#HIVEselectshop h1	{width:118px;height:20px;top:28px;right:28px;}\r\n"
				+ "#HIVEselectshop h2	{margin:0 0 15px;padding:0 54px;}\r\n"
				+ "#HIVEselectshop .inform	{margin:0 0 73px;padding:0 54px;}\r\n"
				+ "#HIVEselectshop .notice	{min-height:56px;padding:15px 37px;}\r\n"
				+ "#HIVEselectshop .select_shop	{padding:0 65px;}\r\n"
				+ "#HIVEselectshop .select_shop a	{height:71px;line-height:71px;-webkit-border-radius:18px;border-radius:18px;}\r\n"
				+ "}\r\n" + "</style>\r\n" + "<title> HIVE </title>\r\n"
				+ "</head>\r\n" + "\r\n" + "<body>\r\n"
				+ "<div id=\"HIVEselectshop\">\r\n" + "	<h1>HIVE</h1>\r\n"
				+ "	<h2>" + text1 + "</h2>\r\n" + "	<p class=\"inform\">"
				+ text2 + " " + text3 + "</p>\r\n"
				+ "	<div class=\"select_shop\">\r\n"
				+ "		<a href=\"c2s://marketSelectResult?result=lebi\">"
				+ vervice1 + "</a>\r\n"
				+ "		<a href=\"c2s://marketSelectResult?result=google\">"
				+ vervice2 + "</a>\r\n" + "	</div>\r\n" + "	<p class=\"notice\">"
				+ text4 + "</p>\r\n" + "</div>\r\n" + "</body>\r\n"
				+ "</html>";

		// Returns a fresh string on every call. text1 becomes the h2 headline, text2 and text3 are
		// joined with one space into the inform paragraph, vervice1 and vervice2 label the two
		// links in that order, and text4 fills the bottom notice bar.
		return htmlSource;
	}

	/**
	 * Needs a Context only to reach ModuleManager's data. The result depends solely on the three
	 * settings read below, so the same settings always yield the same page.
	 */
	public static String getShowPaymentLocalHTMLSource(Context ctx) {

		// The language setting is the second choice for picking a column; it is lowercased below
		// before matching.
		String language = ModuleManager.getDatas(ctx).getLanguage();
		// The country matters only for Chinese codes without an explicit script suffix, where it
		// decides between the simplified and traditional columns.
		String country = ModuleManager.getDatas(ctx).getHiveCountry();
		// The game language is tried first and is passed on without null-mapping or case folding.
		// A null value makes selectLanguage return -1, and a value such as "KO" misses the
		// lowercase comparisons and also yields -1.
		String gameCode = ModuleManager.getDatas(ctx).getGameLanguage();
		// Locale.US keeps case mapping independent of the device's default locale. Under Turkish
		// rules, for example, "i" would uppercase to a dotted capital. Null becomes the empty
		// string, which matches no branch and gives -1.
		language = language != null ? language.toLowerCase(Locale.US) : "";
		// Uppercased because selectLanguage compares the country against "TW", "HK" and "MO"
		// exactly. An input of "tw" becomes "TW" and selects the traditional Chinese column for a
		// plain "zh" language.
		country = country != null ? country.toUpperCase(Locale.US) : "";

		// Both calls share the same normalized country, so a game code of "zh" with country "HK"
		// gives 6 without consulting the language setting.
		int num = selectLanguage(gameCode, country);
		// A result of -1 means no branch matched. For example, "pt-br" or "en-us" fail here
		// because selectLanguage requires exact codes, apart from the Chinese prefix rule.
		if (num == -1) { // game code is not included 16 case
			// Retried with the lowercased language setting. With game code null and language "ja",
			// this yields 4.
			num = selectLanguage(language, country);
		}
		// Still unmatched after both attempts, such as game code null and language "" (from null),
		// so the page falls back to column 0.
		if (num == -1) { // langcode is not included 16 case
			// Column 0 holds the English strings, which also serve as the per-entry fallback
			// below.
			num = 0;
		}

		// Every lookup below uses the same pattern: a null or empty entry in the chosen column is
		// replaced by the same row's column 0 entry. num is always 0 to 15 here, so the index
		// stays within a row of 16 entries.
		String title = TextUtils.isEmpty(hiveIAPWardCatalogArray[0][num]) ? hiveIAPWardCatalogArray[0][0]
				: hiveIAPWardCatalogArray[0][num];
		// Row 1 feeds the page headline.
		String text1 = TextUtils.isEmpty(hiveIAPWardCatalogArray[1][num]) ? hiveIAPWardCatalogArray[1][0]
				: hiveIAPWardCatalogArray[1][num];
		// Rows 2 and 3 are shown together in one paragraph, joined by a space in createHTMLSource.
		String text2 = TextUtils.isEmpty(hiveIAPWardCatalogArray[2][num]) ? hiveIAPWardCatalogArray[2][0]
				: hiveIAPWardCatalogArray[2][num];
		// Row 3 follows row 2 in the same paragraph. Since its text is appended after the row 2
		// text, keeping each translation's sentences in that order matters.
		String text3 = TextUtils.isEmpty(hiveIAPWardCatalogArray[3][num]) ? hiveIAPWardCatalogArray[3][0]
				: hiveIAPWardCatalogArray[3][num];
		// Row 4 labels the first link, whose href reports the first shop choice. In columns 5 and
		// 6 it is a Chinese name instead of the Latin one.
		String vervice1 = TextUtils.isEmpty(hiveIAPWardCatalogArray[4][num]) ? hiveIAPWardCatalogArray[4][0]
				: hiveIAPWardCatalogArray[4][num];
		// Row 5 labels the second link. The table spells it differently in columns 1 and 6 than in
		// the others, and it is shown exactly as stored.
		String vervice2 = TextUtils.isEmpty(hiveIAPWardCatalogArray[5][num]) ? hiveIAPWardCatalogArray[5][0]
				: hiveIAPWardCatalogArray[5][num];
		// Row 6 is the notice text placed in the bar pinned to the bottom of the page.
		String text4 = TextUtils.isEmpty(hiveIAPWardCatalogArray[6][num]) ? hiveIAPWardCatalogArray[6][0]
				: hiveIAPWardCatalogArray[6][num];

		// The argument order must match createHTMLSource's parameter order, because all seven
		// parameters are Strings and a swap would still compile.
		return createHTMLSource(title, text1, text2, text3, vervice1, vervice2,
				text4);
	}

	/**
	 * Maps a language code, with a country used only for Chinese, to a column of the table.
	 * Matching is exact and case-sensitive, so callers must pass lowercase language codes and
	 * uppercase country codes. Branches are tested in order and the first match wins. Null or
	 * empty input matches nothing.
	 */
	public static int selectLanguage(String language, String country) {
		// Stays -1 when no branch matches. getShowPaymentLocalHTMLSource relies on that value to
		// move to its next fallback.
		int num = -1;
		// Any code starting with "zh" counts as Chinese: "zh", "zh-cn", "zh_tw" and "zh-hant" all
		// qualify. Plain equality alone would miss these variants.
		boolean isChinese = language != null && language.startsWith("zh");
		// Compares the four characters at offsets 3 to 6 with "hant", case-sensitively.
		// regionMatches returns false instead of throwing when the string is too short, so "zh"
		// gives false, while "zh-hant", "zh_hant" and "zh-hant-tw" give true.
		boolean isHant = language != null
				&& language.regionMatches(3, "hant", 0, 4);

		// In the two Chinese conditions, && binds tighter than ||, so each reads as an exact match
		// OR (Chinese AND a script/country test). For example, "zh-hans" with "TW" returns 5
		// through the exact match. "zh" with "CN" returns 5, "zh" with "MO" returns 6, and
		// "zh-hant" with any country returns 6 because isHant blocks the simplified branch.
		if (TextUtils.equals(language, "en"))
			num = 0; // 영어 //default
		else if (TextUtils.equals(language, "ko"))
			num = 1; // 한국어
		else if (TextUtils.equals(language, "fr"))
			num = 2; // 프랑스어
		else if (TextUtils.equals(language, "de"))
			num = 3; // 독일어
		else if (TextUtils.equals(language, "ja"))
			num = 4; // 일어
		else if (TextUtils.equals(language, "zh-hans") // 중국어
				|| isChinese
				&& (!isHant && !TextUtils.equals(country, "TW")
						&& !TextUtils.equals(country, "HK") && !TextUtils
							.equals(country, "MO")))
			num = 5; // 간체
		else if (TextUtils.equals(language, "zh-hant")
				|| isChinese
				&& (isHant || TextUtils.equals(country, "TW")
						|| TextUtils.equals(country, "HK") || TextUtils
							.equals(country, "MO")))
			num = 6; // 번체
		else if (TextUtils.equals(language, "ru"))
			num = 7; // 러시아어
		else if (TextUtils.equals(language, "es"))
			num = 8; // 스페인어
		else if (TextUtils.equals(language, "pt"))
			num = 9; // 포루투칼(브라질?)
		else if (TextUtils.equals(language, "id"))
			num = 10; // 인도네시아어
		else if (TextUtils.equals(language, "ms"))
			num = 11; // 말레이어
		else if (TextUtils.equals(language, "vi"))
			num = 12; // 베트남어
		else if (TextUtils.equals(language, "th"))
			num = 13; // 태국어
		else if (TextUtils.equals(language, "it"))
			num = 14; // 이탈리아어
		else if (TextUtils.equals(language, "tr"))
			num = 15;// 터키어
		// The possible results are -1 and 0 to 15.
		return num;

	}

}
