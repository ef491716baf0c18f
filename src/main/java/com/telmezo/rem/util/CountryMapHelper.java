/*
 * Builds three static lookup tables once, when the class is initialized, and fills them in a fixed
 * order. The static initializer calls initialize1 and then initialize2. initialize1 puts uppercase
 * English country names with their two-letter codes into cmap, inverts cmap into rmap, and then
 * gives countries one inner table per two-letter code that maps region display names to region
 * code strings. Every table is a TreeMap with natural String ordering, so iteration follows
 * String.compareTo on UTF-16 code units rather than the written order, and every lookup is an
 * exact, case-sensitive match on the whole string.
 */
package com.telmezo.rem.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Maps country names to their two-letter codes, the codes back to the names,
 * and each country code to its region names and region codes.
 */
public class CountryMapHelper {
	/**
	 * Country name to two-letter code. Every key is uppercase, so get("Canada") returns null while
	 * get("CANADA") returns "CA". With natural ordering a TreeMap rejects a null key, so get(null)
	 * throws NullPointerException instead of returning null. Its alphabetical iteration order is
	 * also the order in which the reverse loop fills rmap.
	 */
	private static Map<String, String> cmap = new TreeMap<String, String>();
	/**
	 * Two-letter code to country name, written only by the loop that inverts cmap. After that
	 * loop, get("DE") gives "GERMANY" and get("GB") gives "UNITED KINGDOM". A code that no cmap
	 * entry carries gives null. Keys keep the uppercase form of cmap's values, so get("de") also
	 * gives null.
	 */
	private static Map<String, String> rmap = new TreeMap<String, String>();
	/**
	 * The outer key is a two-letter code that also appears among cmap's values. The inner TreeMap
	 * maps a region's display name, in mixed case and often accented, to a region code string.
	 * Each country owns its inner map, so one region name can appear under several countries
	 * without collision: "Santa Cruz" appears under AR, BO and CV with three different codes. A
	 * code never put here gives null from get, which a caller must tell apart from a country whose
	 * inner map exists but holds no regions.
	 */
	private static Map<String, Map<String, String>> countries = new TreeMap<String, Map<String, String>>();
	

	static {
		// A static initializer runs once, during class initialization and before any static member
		// can be reached, so every later read sees the tables already filled. initialize1
		// completes all of its puts before initialize2 is called. If either call throws, the JVM
		// reports ExceptionInInitializerError, and every later attempt to use the class fails with
		// NoClassDefFoundError.
		initialize1();
		initialize2();
	}


	/**
	 * Works in three phases whose order matters: all cmap puts, then the loop that builds rmap
	 * from cmap, then the region blocks. rmap is a snapshot taken by that loop, so a cmap entry
	 * put after the loop would get no code-to-name entry. Each region block first puts a fresh
	 * TreeMap under the country code and then reaches it through countries.get(code) for every
	 * region. If the creating put were absent or used another code, that get would return null,
	 * and the next put would throw NullPointerException and abort class initialization.
	 */
	private static void initialize1() {
		// The written order of these puts has no effect on cmap, because the TreeMap places each
		// name by comparison. Iteration and the building of rmap therefore always run in
		// alphabetical name order. For example, "UNITED ARAB EMIRATES" precedes "UNITED KINGDOM",
		// which precedes "UNITED STATES", because after the shared prefix the first differing
		// letters are 'A', 'K' and 'S'.
		cmap.put("AFGHANISTAN","AF");
		cmap.put("ALAND ISLANDS","AX");
		cmap.put("ALBANIA","AL");
		cmap.put("ALGERIA","DZ");
		cmap.put("ANDORRA","AD");
		cmap.put("ANGOLA","AO");
		cmap.put("ANGUILLA","AI");
		cmap.put("ANTIGUA AND BARBUDA","AG");
		cmap.put("ARGENTINA","AR");
		cmap.put("ARMENIA","AM");
		cmap.put("ARUBA","AW");
		cmap.put("AUSTRALIA","AU");
		cmap.put("AUSTRIA","AT");
		cmap.put("AZERBAIJAN","AZ");
		cmap.put("BAHAMAS","BS");
		cmap.put("BAHRAIN","BH");
		cmap.put("BANGLADESH","BD");
		cmap.put("BARBADOS","BB");
		cmap.put("BELARUS","BY");
		cmap.put("BELGIUM","BE");
		cmap.put("BELIZE","BZ");
		cmap.put("BENIN","BJ");
		cmap.put("BERMUDA","BM");
		cmap.put("BHUTAN","BT");
		cmap.put("BOLIVIA","BO");
		cmap.put("BOSNIA AND HERZEGOVINA","BA");
		cmap.put("BOTSWANA","BW");
		cmap.put("BRAZIL","BR");
		cmap.put("BRUNEI DARUSSALAM","BN");
		cmap.put("BULGARIA","BG");
		cmap.put("BURKINA FASO","BF");
		cmap.put("BURUNDI","BI");
		cmap.put("CAMBODIA","KH");
		cmap.put("CAMEROON","CM");
		cmap.put("CANADA","CA");
		cmap.put("CAPE VERDE","CV");
		cmap.put("CAYMAN ISLANDS","KY");
		cmap.put("CENTRAL AFRICAN REPUBLIC","CF");
		cmap.put("CHAD","TD");
		cmap.put("CHILE","CL");
		cmap.put("CHINA","CN");
		cmap.put("COLOMBIA","CO");
		cmap.put("COMOROS","KM");
		// Both Congo names begin with other words. Alphabetical iteration therefore places
		// "REPUBLIC OF CONGO" between "QATAR" and "REUNION", and the other Congo name between
		// "THAILAND" and "TIMOR-LESTE", far from "COLOMBIA". A caller has to pass the whole
		// phrase, since get("CONGO") returns null.
		cmap.put("REPUBLIC OF CONGO","CG");
		cmap.put("THE DEMOCRATIC REPUBLIC OF THE CONGO","CD");
		cmap.put("COSTA RICA","CR");
		cmap.put("COTE D'IVOIRE","CI");
		cmap.put("CROATIA","HR");
		cmap.put("CUBA","CU");
		cmap.put("CYPRUS","CY");
		cmap.put("CZECH REPUBLIC","CZ");
		cmap.put("DENMARK","DK");
		cmap.put("DJIBOUTI","DJ");
		cmap.put("DOMINICA","DM");
		cmap.put("DOMINICAN REPUBLIC","DO");
		cmap.put("ECUADOR","EC");
		cmap.put("EGYPT","EG");
		cmap.put("EL SALVADOR","SV");
		cmap.put("EQUATORIAL GUINEA","GQ");
		cmap.put("ERITREA","ER");
		cmap.put("ESTONIA","EE");
		cmap.put("ETHIOPIA","ET");
		cmap.put("FAEROE ISLANDS","FO");
		cmap.put("FALKLAND ISLANDS","FK");
		cmap.put("FIJI","FJ");
		cmap.put("FINLAND","FI");
		cmap.put("FRANCE","FR");
		cmap.put("FRENCH GUIANA","GF");
		cmap.put("GABON","GA");
		// The key keeps its comma and trailing article, so only the exact string "GAMBIA, THE"
		// matches; get("GAMBIA") and get("THE GAMBIA") both return null. The two "VIRGIN ISLANDS,
		// ..." keys below use the same inverted form and differ only in the text after the comma.
		cmap.put("GAMBIA, THE","GM");
		cmap.put("GEORGIA","GE");
		cmap.put("GERMANY","DE");
		cmap.put("GHANA","GH");
		cmap.put("GREECE","GR");
		cmap.put("GREENLAND","GL");
		cmap.put("GRENADA","GD");
		cmap.put("GUADELOUPE","GP");
		cmap.put("GUATEMALA","GT");
		// String comparison treats a prefix as smaller, so "GUINEA" iterates before
		// "GUINEA-BISSAU". Both come before "GUYANA" because the third characters compare 'I' with
		// 'Y'. "EQUATORIAL GUINEA" and "PAPUA NEW GUINEA" sort under E and P, not here.
		cmap.put("GUINEA","GN");
		cmap.put("GUINEA-BISSAU","GW");
		cmap.put("GUYANA","GY");
		cmap.put("HAITI","HT");
		cmap.put("HONDURAS","HN");
		cmap.put("HONG KONG","HK");
		cmap.put("HUNGARY","HU");
		cmap.put("ICELAND","IS");
		cmap.put("INDIA","IN");
		cmap.put("INDONESIA","ID");
		cmap.put("IRAN","IR");
		cmap.put("IRAQ","IQ");
		cmap.put("IRELAND","IE");
		cmap.put("ISRAEL","IL");
		cmap.put("ITALY","IT");
		cmap.put("JAMAICA","JM");
		cmap.put("JAPAN","JP");
		cmap.put("JORDAN","JO");
		cmap.put("KAZAKHSTAN","KZ");
		cmap.put("KENYA","KE");
		cmap.put("NAURU","NR");
		// The two Korea entries are keyed with their compass word, so they iterate among the N and
		// S names and get("KOREA") returns null. Their codes "KP" and "KR" each map back to the
		// full key in rmap.
		cmap.put("NORTH KOREA","KP");
		cmap.put("SOUTH KOREA","KR");
		cmap.put("KOSOVO","KV");
		cmap.put("KUWAIT","KW");
		cmap.put("KYRGYZSTAN","KG");
		cmap.put("LAO PEOPLE'S DEMOCRATIC REPUBLIC","LA");
		cmap.put("LATVIA","LV");
		cmap.put("LEBANON","LB");
		cmap.put("LESOTHO","LS");
		cmap.put("LIBERIA","LR");
		cmap.put("LIBYA","LY");
		cmap.put("LIECHTENSTEIN","LI");
		cmap.put("LITHUANIA","LT");
		cmap.put("LUXEMBOURG","LU");
		cmap.put("MACEDONIA","MK");
		cmap.put("MADAGASCAR","MG");
		cmap.put("MALAWI","MW");
		cmap.put("MALAYSIA","MY");
		cmap.put("MALI","ML");
		cmap.put("MALTA","MT");
		cmap.put("MARTINIQUE","MQ");
		cmap.put("MAURITANIA","MR");
		cmap.put("MAURITIUS","MU");
		cmap.put("MEXICO","MX");
		cmap.put("MOLDOVA","MD");
		cmap.put("MONGOLIA","MN");
		cmap.put("MONTENEGRO","ME");
		cmap.put("MONTSERRAT","MS");
		cmap.put("MOROCCO","MA");
		cmap.put("MOZAMBIQUE","MZ");
		cmap.put("MYANMAR","MM");
		cmap.put("NAMIBIA","NA");
		cmap.put("NAURU","NR");
		cmap.put("NEPAL","NP");
		cmap.put("NETHERLANDS","NL");
		// "NETHERLANDS" is a prefix of "NETHERLANDS ANTILLES", so the shorter key iterates first
		// and the two sit side by side. Their codes differ, so the reverse loop gives "NL" and
		// "AN" separate rmap entries.
		cmap.put("NETHERLANDS ANTILLES","AN");
		cmap.put("NEW CALEDONIA","NC");
		cmap.put("NEW ZEALAND","NZ");
		cmap.put("NICARAGUA","NI");
		cmap.put("NIGER","NE");
		cmap.put("NIGERIA","NG");
		cmap.put("NORWAY","NO");
		cmap.put("OMAN","OM");
		cmap.put("PAKISTAN","PK");
		cmap.put("PALAU","PW");
		cmap.put("PALESTINIAN TERRITORIES","PS");
		cmap.put("PANAMA","PA");
		cmap.put("PAPUA NEW GUINEA","PG");
		cmap.put("PARAGUAY","PY");
		cmap.put("PERU","PE");
		cmap.put("PHILIPPINES","PH");
		cmap.put("POLAND","PL");
		cmap.put("PORTUGAL","PT");
		cmap.put("PUERTO RICO","PR");
		cmap.put("QATAR","QA");
		cmap.put("REUNION","RE");
		cmap.put("ROMANIA","RO");
		cmap.put("RUSSIAN FEDERATION","RU");
		cmap.put("RWANDA","RW");
		cmap.put("SAINT KITTS AND NEVIS","KN");
		cmap.put("SAINT LUCIA","LC");
		cmap.put("SAINT MARTIN","MF");
		cmap.put("SAINT VINCENT AND THE GRENADINES","VC");
		cmap.put("SAMOA","WS");
		cmap.put("SAO TOME AND PRINCIPE","ST");
		cmap.put("SAUDI ARABIA","SA");
		cmap.put("SENEGAL","SN");
		cmap.put("SERBIA","RS");
		cmap.put("SIERRA LEONE","SL");
		cmap.put("SINGAPORE","SG");
		cmap.put("SLOVAKIA","SK");
		cmap.put("SLOVENIA","SI");
		cmap.put("SOLOMON ISLANDS","SB");
		cmap.put("SOMALIA","SO");
		cmap.put("SOUTH AFRICA","ZA");
		cmap.put("SOUTH GEORGIA AND THE SOUTH SANDWICH ISLANDS","GS");
		cmap.put("SPAIN","ES");
		cmap.put("SRI LANKA","LK");
		cmap.put("SUDAN","SD");
		cmap.put("SURINAME","SR");
		cmap.put("SVALBARD AND JAN MAYEN","SJ");
		cmap.put("SWAZILAND","SZ");
		cmap.put("SWEDEN","SE");
		cmap.put("SWITZERLAND","CH");
		cmap.put("SYRIAN ARAB REPUBLIC","SY");
		cmap.put("TAIWAN","TW");
		cmap.put("TAJIKISTAN","TJ");
		cmap.put("TANZANIA","TZ");
		cmap.put("THAILAND","TH");
		cmap.put("TIMOR-LESTE","TL");
		cmap.put("TOGO","TG");
		cmap.put("TONGA","TO");
		cmap.put("TRINIDAD AND TOBAGO","TT");
		cmap.put("TUNISIA","TN");
		cmap.put("TURKEY","TR");
		cmap.put("TURKMENISTAN","TM");
		cmap.put("TURKS AND CAICOS ISLANDS","TC");
		cmap.put("UGANDA","UG");
		cmap.put("UKRAINE","UA");
		cmap.put("UNITED ARAB EMIRATES","AE");
		cmap.put("UNITED KINGDOM","GB");
		cmap.put("UNITED STATES","US");
		cmap.put("URUGUAY","UY");
		cmap.put("UZBEKISTAN","UZ");
		cmap.put("VANUATU","VU");
		cmap.put("VENEZUELA","VE");
		cmap.put("VIET NAM","VN");
		cmap.put("VIRGIN ISLANDS, BRITISH","VG");
		cmap.put("VIRGIN ISLANDS, US","VI");
		cmap.put("WESTERN SAHARA","EH");
		cmap.put("YEMEN","YE");
		cmap.put("ZAMBIA","ZM");
		cmap.put("ZIMBABWE","ZW");
		//additional countries
		cmap.put("GUERNSEY","GG");
		// These later entries go into the same TreeMap and are placed by spelling, not by being
		// written last. "JERSEY" iterates between "JAPAN" and "JORDAN", and "ISLE OF MAN" between
		// "IRELAND" and "ISRAEL". Because they are put before the reverse loop runs, that loop
		// stores "JE" → "JERSEY" and "IM" → "ISLE OF MAN" in rmap.
		cmap.put("JERSEY","JE");
		cmap.put("ISLE OF MAN","IM");
		cmap.put("MALDIVES","MV");
		
		//build the reverse map from country code to country name
		for (Map.Entry<String, String> e : cmap.entrySet()) {
		    // Each cmap entry is stored with its code as the key and its name as the value.
		    // Iteration runs in alphabetical name order and put replaces an existing key, so if
		    // two names ever shared a code, the name that sorts last would win. No two names put
		    // above carry the same code, so when the loop finishes every code maps back to exactly
		    // one name and rmap holds as many entries as cmap.
		    rmap.put(e.getValue(), e.getKey());
		}
		
		//build the afghanistan regions
		countries.put("AF", new TreeMap<String, String>() );
		// Every block follows the same shape. The put above creates the country's inner map, and
		// each countries.get(code) fetches it again from the outer TreeMap before adding one
		// region. Putting a new TreeMap under a code that is already present replaces the earlier
		// inner map along with all its regions. Putting a region name that is already present
		// replaces only that name's code. Codes here join the country code, an underscore and two
		// letters, e.g. "AF_KB" for "Kabul"; later blocks vary this shape.
		countries.get("AF").put("Badakhshan", "AF_BD" );
		countries.get("AF").put("Badghis", "AF_BG" );
		countries.get("AF").put("Baghlan", "AF_BL" );
		countries.get("AF").put("Balkh", "AF_BK" );
		countries.get("AF").put("Bamyan", "AF_BM" );
		countries.get("AF").put("Daykundi", "AF_DK" );
		countries.get("AF").put("Farah", "AF_FH" );
		countries.get("AF").put("Faryab", "AF_FB" );
		countries.get("AF").put("Ghazni", "AF_GZ" );
		countries.get("AF").put("Ghor", "AF_GR" );
		countries.get("AF").put("Helmand", "AF_HM" );
		countries.get("AF").put("Herat", "AF_HR" );
		countries.get("AF").put("Jowzjan", "AF_JW" );
		countries.get("AF").put("Kabul", "AF_KB" );
		countries.get("AF").put("Kandahar", "AF_KD" );
		countries.get("AF").put("Kapisa", "AF_KP" );
		countries.get("AF").put("Khost", "AF_KT" );
		countries.get("AF").put("Konar", "AF_KR" );
		countries.get("AF").put("Kunduz", "AF_KZ" );
		countries.get("AF").put("Laghman", "AF_LA" );
		countries.get("AF").put("Logar", "AF_LW" );
		countries.get("AF").put("Nangarhar", "AF_NG" );
		countries.get("AF").put("Nimruz", "AF_NM" );
		countries.get("AF").put("Nurestan", "AF_NR" );
		countries.get("AF").put("Oruzgan", "AF_OZ" );
		countries.get("AF").put("Paktia", "AF_PT" );
		countries.get("AF").put("Paktika", "AF_PK" );
		countries.get("AF").put("Panjshir", "AF_PJ" );
		countries.get("AF").put("Parvan", "AF_PV" );
		countries.get("AF").put("Samangan", "AF_SM" );
		countries.get("AF").put("Sare Pol", "AF_SP" );
		countries.get("AF").put("Takhar", "AF_TK" );
		countries.get("AF").put("Wardak", "AF_VR" );
		countries.get("AF").put("Zabol", "AF_ZB" );

		// build the albania regions
		countries.put("AL", new TreeMap<String, String>() );
		// From here on, keys contain letters outside ASCII such as 'ë' and 'ç'. The source
		// therefore has to be compiled with the encoding it was saved in; otherwise these literals
		// change silently and callers' exact-match lookups miss. Ordering compares UTF-16 code
		// units, so such letters sort after every ASCII letter. An accent at the first differing
		// position pushes a key behind its plain-letter neighbours.
		countries.get("AL").put("Berat", "AL_BE" );
		countries.get("AL").put("Dibër", "AL_DB" );
		countries.get("AL").put("Durrës", "AL_DU" );
		countries.get("AL").put("Elbasan", "AL_EB" );
		countries.get("AL").put("Fier", "AL_FI" );
		countries.get("AL").put("Gjirokastër", "AL_GK" );
		countries.get("AL").put("Korçë", "AL_KE" );
		countries.get("AL").put("Kukës", "AL_KK" );
		countries.get("AL").put("Lezhë", "AL_LZ" );
		countries.get("AL").put("Shkodër", "AL_SD" );
		countries.get("AL").put("Tiranë", "AL_TI" );
		countries.get("AL").put("Vlorë", "AL_VR" );

		//build the algeria regions
		countries.put("DZ", new TreeMap<String, String>() );
		// 'ï' (U+00EF) and 'é' (U+00E9) compare greater than every ASCII letter, so iteration
		// departs from dictionary order. "Aïn Defla" and "Aïn Témouchent" come after "Annaba" and
		// just before "Batna". "Béchar" and "Béjaïa" come after "Boumerdès" and end the B names.
		countries.get("DZ").put("Adrar", "DZ_AR" );
		countries.get("DZ").put("Aïn Defla", "DZ_AD" );
		countries.get("DZ").put("Aïn Témouchent", "DZ_AT" );
		countries.get("DZ").put("Alger", "DZ_AL" );
		countries.get("DZ").put("Annaba", "DZ_AN" );
		countries.get("DZ").put("Batna", "DZ_BT" );
		countries.get("DZ").put("Béchar", "DZ_BC" );
		countries.get("DZ").put("Béjaïa", "DZ_BJ" );
		countries.get("DZ").put("Biskra", "DZ_BS" );
		countries.get("DZ").put("Blida", "DZ_BL" );
		countries.get("DZ").put("Bordj Bou Arréridj", "DZ_BB" );
		countries.get("DZ").put("Bouira", "DZ_BU" );
		countries.get("DZ").put("Boumerdès", "DZ_BM" );
		countries.get("DZ").put("Chlef", "DZ_CH" );
		countries.get("DZ").put("Constantine", "DZ_CO" );
		countries.get("DZ").put("Djelfa", "DZ_DJ" );
		countries.get("DZ").put("El Bayadh", "DZ_EB" );
		countries.get("DZ").put("El Oued", "DZ_EO" );
		countries.get("DZ").put("El Tarf", "DZ_ET" );
		countries.get("DZ").put("Ghardaïa", "DZ_GR" );
		countries.get("DZ").put("Guelma", "DZ_GL" );
		countries.get("DZ").put("Illizi", "DZ_IL" );
		countries.get("DZ").put("Jijel", "DZ_JJ" );
		countries.get("DZ").put("Khenchela", "DZ_KH" );
		countries.get("DZ").put("Laghouat", "DZ_LG" );
		countries.get("DZ").put("Mascara", "DZ_MC" );
		countries.get("DZ").put("Médéa", "DZ_MD" );
		countries.get("DZ").put("Mila", "DZ_ML" );
		countries.get("DZ").put("Mostaganem", "DZ_MG" );
		// The apostrophe (U+0027) sorts below every letter, so "M'Sila" is the first M name in
		// iteration, ahead of "Mascara". "Médéa" is the last M name, after "Mostaganem", because
		// 'é' sorts above all ASCII letters.
		countries.get("DZ").put("M'Sila", "DZ_MS" );
		countries.get("DZ").put("Naama", "DZ_NA" );
		countries.get("DZ").put("Oran", "DZ_OR" );
		countries.get("DZ").put("Ouargla", "DZ_OG" );
		countries.get("DZ").put("Oum el Bouaghi", "DZ_OB" );
		countries.get("DZ").put("Relizane", "DZ_RE" );
		countries.get("DZ").put("Saïda", "DZ_SD" );
		countries.get("DZ").put("Sétif", "DZ_SF" );
		countries.get("DZ").put("Sidi Bel Abbès", "DZ_SB" );
		countries.get("DZ").put("Skikda", "DZ_SK" );
		countries.get("DZ").put("Souk Ahras", "DZ_SA" );
		countries.get("DZ").put("Tamanghasset", "DZ_TM" );
		countries.get("DZ").put("Tébessa", "DZ_TB" );
		countries.get("DZ").put("Tiaret", "DZ_TR" );
		countries.get("DZ").put("Tindouf", "DZ_TN" );
		countries.get("DZ").put("Tipaza", "DZ_TP" );
		countries.get("DZ").put("Tissemsilt", "DZ_TS" );
		countries.get("DZ").put("Tizi Ouzou", "DZ_TO" );
		countries.get("DZ").put("Tlemcen", "DZ_TL" );

		//build the andorra regions
		countries.put("AD", new TreeMap<String, String>() );
		// Andorra's codes keep the two-letter suffix form, but the letters are not always the
		// first letters of the name: "Sant Julià de Lòria" is "AD_JL". A code therefore cannot be
		// rebuilt from a name and must be read from this map.
		countries.get("AD").put("Andorra la Vella", "AD_AN" );
		countries.get("AD").put("Canillo", "AD_CA" );
		countries.get("AD").put("Encamp", "AD_EN" );
		countries.get("AD").put("Escaldes-Engordany", "AD_EE" );
		countries.get("AD").put("La Massana", "AD_MA" );
		countries.get("AD").put("Ordino", "AD_OR" );
		countries.get("AD").put("Sant Julià de Lòria", "AD_JL" );

		//build the angola regions
		countries.put("AO", new TreeMap<String, String>() );
		// "Huambo" iterates before "Huíla" because 'a' is below 'í'. "Uíge" keeps its accent, so
		// get("Uige") returns null.
		countries.get("AO").put("Bengo", "AO_BO" );
		countries.get("AO").put("Benguela", "AO_BG" );
		countries.get("AO").put("Bié", "AO_BI" );
		countries.get("AO").put("Cabinda", "AO_CB" );
		countries.get("AO").put("Cuando Cubango", "AO_CC" );
		countries.get("AO").put("Cuanza Norte", "AO_CN" );
		countries.get("AO").put("Cuanza Sul", "AO_CS" );
		countries.get("AO").put("Cunene", "AO_CU" );
		countries.get("AO").put("Huambo", "AO_HM" );
		countries.get("AO").put("Huíla", "AO_HL" );
		countries.get("AO").put("Luanda", "AO_LU" );
		countries.get("AO").put("Lunda Norte", "AO_LN" );
		countries.get("AO").put("Lunda Sul", "AO_LS" );
		countries.get("AO").put("Malanje", "AO_ML" );
		countries.get("AO").put("Moxico", "AO_MX" );
		countries.get("AO").put("Namibe", "AO_NA" );
		countries.get("AO").put("Uíge", "AO_UI" );
		countries.get("AO").put("Zaire", "AO_ZA" );


		//build the argentina regions
		countries.put("AR", new TreeMap<String, String>() );
		// Two keys here share words. "Buenos Aires" gives "AR_BA" and "Ciudad Autónoma de Buenos
		// Aires" gives "AR_DF", so a lookup must use the full name to get the intended code. Among
		// the C names, iteration runs "Catamarca", "Chaco", "Chubut", "Ciudad Autónoma de Buenos
		// Aires", "Corrientes", "Córdoba". "Córdoba" comes last because 'ó' sorts above 'o'.
		countries.get("AR").put("Buenos Aires", "AR_BA" );
		countries.get("AR").put("Catamarca", "AR_CT" );
		countries.get("AR").put("Chaco", "AR_CC" );
		countries.get("AR").put("Chubut", "AR_CH" );
		countries.get("AR").put("Ciudad Autónoma de Buenos Aires", "AR_DF" );
		countries.get("AR").put("Córdoba", "AR_CB" );
		countries.get("AR").put("Corrientes", "AR_CN" );
		countries.get("AR").put("Entre Ríos", "AR_ER" );
		countries.get("AR").put("Formosa", "AR_FM" );
		countries.get("AR").put("Jujuy", "AR_JY" );
		countries.get("AR").put("La Pampa", "AR_LP" );
		countries.get("AR").put("La Rioja", "AR_LR" );
		countries.get("AR").put("Mendoza", "AR_MZ" );
		countries.get("AR").put("Misiones", "AR_MN" );
		countries.get("AR").put("Neuquén", "AR_NQ" );
		countries.get("AR").put("Río Negro", "AR_RN" );
		countries.get("AR").put("Salta", "AR_SA" );
		countries.get("AR").put("San Juan", "AR_SJ" );
		countries.get("AR").put("San Luis", "AR_SL" );
		countries.get("AR").put("Santa Cruz", "AR_SC" );
		countries.get("AR").put("Santa Fe", "AR_SF" );
		countries.get("AR").put("Santiago del Estero", "AR_SE" );
		countries.get("AR").put("Tierra del Fuego", "AR_TF" );
		countries.get("AR").put("Tucumán", "AR_TM" );

		//build the armenia regions
		countries.put("AM", new TreeMap<String, String>() );
		// The inner map is keyed by name, so insertion order does not matter: "Yerevan", written
		// in the middle, iterates last. Its code "AM_ER" shows that suffix letters need not come
		// from the English spelling.
		countries.get("AM").put("Aragatsotn", "AM_AG" );
		countries.get("AM").put("Ararat", "AM_AR" );
		countries.get("AM").put("Armavir", "AM_AV" );
		countries.get("AM").put("Yerevan", "AM_ER" );
		countries.get("AM").put("Gegharkunik", "AM_GR" );
		countries.get("AM").put("Kotayk", "AM_KT" );
		countries.get("AM").put("Lori", "AM_LO" );
		countries.get("AM").put("Shirak", "AM_SH" );
		countries.get("AM").put("Syunik", "AM_SU" );
		countries.get("AM").put("Tavush", "AM_TV" );
		countries.get("AM").put("Vayots Dzor", "AM_VD" );

		//build the australia regions
		countries.put("AU", new TreeMap<String, String>() );
		// Suffixes here run to two or three letters ("AU_NT", "AU_NSW", "AU_ACT"). Code that needs
		// the part after the country must split on the underscore rather than take a fixed number
		// of characters.
		countries.get("AU").put("Australian Capital Territory", "AU_ACT" );
		countries.get("AU").put("New South Wales", "AU_NSW" );
		countries.get("AU").put("Northern Territory", "AU_NT" );
		countries.get("AU").put("Queensland", "AU_QLD" );
		countries.get("AU").put("South Australia", "AU_SA" );
		countries.get("AU").put("Tasmania", "AU_TAS" );
		countries.get("AU").put("Victoria", "AU_VIC" );
		countries.get("AU").put("Western Australia", "AU_WA" );

		//build the austria regions
		countries.put("AT", new TreeMap<String, String>() );
		// These keys carry a second name in parentheses, and the whole string is the key:
		// get("Tyrol") returns null while get("Tyrol (Tirol)") returns "AT_TR". Sorting uses the
		// leading English words, so "Lower Austria (Niederosterreich)" iterates before "Salzburg",
		// and "Upper Austria (Oberosterreich)" comes after "Tyrol (Tirol)".
		countries.get("AT").put("Burgenland", "AT_BU" );
		countries.get("AT").put("Carinthia (Karnten)", "AT_KA" );
		countries.get("AT").put("Lower Austria (Niederosterreich)", "AT_NO" );
		countries.get("AT").put("Upper Austria (Oberosterreich)", "AT_OO" );
		countries.get("AT").put("Salzburg", "AT_SZ" );
		countries.get("AT").put("Styria (Steiermark)", "AT_ST" );
		countries.get("AT").put("Tyrol (Tirol)", "AT_TR" );
		countries.get("AT").put("Vorarlberg", "AT_VO" );
		countries.get("AT").put("Vienna (Wien)", "AT_WI" );

		//build the azerbaijan regions
		countries.put("AZ", new TreeMap<String, String>() );
		// A name that is a prefix of another sorts first. So "Lenkaran" precedes "Lenkaran City",
		// "Sheki" precedes "Sheki City" and "Yevlakh" precedes "Yevlakh City", each with its own
		// code. Suffix letters follow no single rule here ("Gabala" is "AZ_QA", "Jalilabad" is
		// "AZ_CL"), so codes must be looked up, never derived.
		countries.get("AZ").put("Absheron", "AZ_AR" );
		countries.get("AZ").put("Aghdam", "AZ_AM" );
		countries.get("AZ").put("Aghdash", "AZ_AS" );
		countries.get("AZ").put("Aghjabedi", "AZ_AC" );
		countries.get("AZ").put("Aghstafa", "AZ_AF" );
		countries.get("AZ").put("Aghsu", "AZ_AU" );
		countries.get("AZ").put("Shirvan", "AZ_AB" );
		countries.get("AZ").put("Astara", "AZ_AA" );
		countries.get("AZ").put("Babek", "AZ_BB" );
		countries.get("AZ").put("Baku", "AZ_BA" );
		countries.get("AZ").put("Balaken", "AZ_BL" );
		countries.get("AZ").put("Barda", "AZ_BR" );
		countries.get("AZ").put("Beylagan", "AZ_BQ" );
		countries.get("AZ").put("Bilasuvar", "AZ_BS" );
		countries.get("AZ").put("Dashkasan", "AZ_DS" );
		countries.get("AZ").put("Davachi", "AZ_DV" );
		countries.get("AZ").put("Fizuli", "AZ_FU" );
		countries.get("AZ").put("Gabala", "AZ_QA" );
		countries.get("AZ").put("Gadabey", "AZ_GD" );
		countries.get("AZ").put("Gakh", "AZ_QX" );
		countries.get("AZ").put("Ganja", "AZ_GA" );
		countries.get("AZ").put("Gazakh", "AZ_QZ" );
		countries.get("AZ").put("Geranboy", "AZ_GR" );
		countries.get("AZ").put("Gobustan", "AZ_QO" );
		countries.get("AZ").put("Goychay", "AZ_GY" );
		countries.get("AZ").put("Guba", "AZ_QB" );
		countries.get("AZ").put("Gubadly", "AZ_QD" );
		countries.get("AZ").put("Gusar", "AZ_QR" );
		countries.get("AZ").put("Hacuqabul", "AZ_HA" );
		countries.get("AZ").put("Imishli", "AZ_IM" );
		countries.get("AZ").put("Ismailly", "AZ_IS" );
		countries.get("AZ").put("Jalilabad", "AZ_CL" );
		countries.get("AZ").put("Jebrail", "AZ_CB" );
		countries.get("AZ").put("Julfa", "AZ_CF" );
		countries.get("AZ").put("Kangarli", "AZ_KG" );
		countries.get("AZ").put("Kelbajar", "AZ_KA" );
		countries.get("AZ").put("Khachmaz", "AZ_XZ" );
		countries.get("AZ").put("Khankendy", "AZ_XA" );
		countries.get("AZ").put("Khanlar", "AZ_XR" );
		countries.get("AZ").put("Khojaly", "AZ_XC" );
		countries.get("AZ").put("Khojavend", "AZ_XD" );
		countries.get("AZ").put("Khyzy", "AZ_XI" );
		countries.get("AZ").put("Kyurdamir", "AZ_KU" );
		countries.get("AZ").put("Lachin", "AZ_LC" );
		countries.get("AZ").put("Lenkaran", "AZ_LN" );
		countries.get("AZ").put("Lenkaran City", "AZ_LA" );
		countries.get("AZ").put("Lerik", "AZ_LE" );
		countries.get("AZ").put("Masally", "AZ_MA" );
		countries.get("AZ").put("Mingechevir", "AZ_MI" );
		countries.get("AZ").put("Naftalan", "AZ_NA" );
		countries.get("AZ").put("Nakhchivan", "AZ_NX" );
		countries.get("AZ").put("Neftchala", "AZ_NE" );
		countries.get("AZ").put("Oghuz", "AZ_OG" );
		countries.get("AZ").put("Ordubad", "AZ_OR" );
		countries.get("AZ").put("Saatly", "AZ_ST" );
		countries.get("AZ").put("Sabirabad", "AZ_SB" );
		countries.get("AZ").put("Salyan", "AZ_SL" );
		countries.get("AZ").put("Samuh", "AZ_SX" );
		countries.get("AZ").put("Sedarak", "AZ_SD" );
		countries.get("AZ").put("Shahbuz", "AZ_SH" );
		countries.get("AZ").put("Shamakhy", "AZ_SI" );
		countries.get("AZ").put("Shamkir", "AZ_SM" );
		countries.get("AZ").put("Sheki", "AZ_SK" );
		countries.get("AZ").put("Sheki City", "AZ_SA" );
		countries.get("AZ").put("Sherur", "AZ_SR" );
		countries.get("AZ").put("Shusha", "AZ_SU" );
		countries.get("AZ").put("Siazan", "AZ_SY" );
		countries.get("AZ").put("Sumgayit", "AZ_SQ" );
		countries.get("AZ").put("Terter", "AZ_TA" );
		countries.get("AZ").put("Tovuz", "AZ_TO" );
		countries.get("AZ").put("Ujar", "AZ_UC" );
		countries.get("AZ").put("Yardymly", "AZ_YR" );
		countries.get("AZ").put("Yevlakh", "AZ_YV" );
		countries.get("AZ").put("Yevlakh City", "AZ_YE" );
		countries.get("AZ").put("Zagatala", "AZ_ZQ" );
		countries.get("AZ").put("Zangilan", "AZ_ZG" );
		countries.get("AZ").put("Zerdab", "AZ_ZR" );

		//build the bahrain regions
		countries.put("BH", new TreeMap<String, String>() );
		// Generic names such as "Central" and "Southern" also occur under BW, and "Central" under
		// KE, with other codes. They never clash because each country has its own inner map. A
		// region name alone does not identify its country, though, so a search from name to code
		// must start from a country code.
		countries.get("BH").put("Capital", "BH_CA" );
		countries.get("BH").put("Central", "BH_CE" );
		countries.get("BH").put("Muharraq", "BH_MU" );
		countries.get("BH").put("Northern", "BH_NO" );
		countries.get("BH").put("Southern", "BH_SO" );

		//build the bangladesh regions
		countries.put("BD", new TreeMap<String, String>() );
		countries.get("BD").put("Barisal", "BD_BA" );
		countries.get("BD").put("Chittagong", "BD_CG" );
		countries.get("BD").put("Dhaka", "BD_DA" );
		countries.get("BD").put("Khulna", "BD_KH" );
		countries.get("BD").put("Rajshahi", "BD_RJ" );
		countries.get("BD").put("Rangpur", "BD_RP" );
		countries.get("BD").put("Sylhet", "BD_SY" );

		//build the belarus regions
		countries.put("BY", new TreeMap<String, String>() );
		countries.get("BY").put("Brest", "BY_BR" );
		countries.get("BY").put("Homyel' Gomel)", "BY_HO" );
		countries.get("BY").put("Hrodna (Grodno)", "BY_HR" );
		countries.get("BY").put("Mahilyow (Mogilev)", "BY_MA" );
		countries.get("BY").put("Minsk", "BY_MI" );
		countries.get("BY").put("Vitsyebsk (Vitebsk)", "BY_VI" );

		//build the belgium regions
		countries.put("BE", new TreeMap<String, String>() );
		// Codes in this block use a three-letter suffix ("BE_VAN", "BE_BRU") instead of the
		// two-letter form most blocks use. Iteration starts with "Antwerp" and then
		// "Brussels-Capital Region", even though "Walloon Brabant" is written second.
		countries.get("BE").put("Antwerp", "BE_VAN" );
		countries.get("BE").put("Walloon Brabant", "BE_WBR" );
		countries.get("BE").put("Brussels-Capital Region", "BE_BRU" );
		countries.get("BE").put("Hainaut", "BE_WHT" );
		countries.get("BE").put("Liège", "BE_WLG" );
		countries.get("BE").put("Limburg", "BE_VLI" );
		countries.get("BE").put("Luxembourg", "BE_WLX" );
		countries.get("BE").put("Namur", "BE_WNA" );
		countries.get("BE").put("East Flanders", "BE_VOV" );
		countries.get("BE").put("Flemish Brabant", "BE_VBR" );
		countries.get("BE").put("West Flanders", "BE_VWV" );

		//build the belize regions
		countries.put("BZ", new TreeMap<String, String>() );
		// The region key "Belize" and the cmap key "BELIZE" live in different maps and differ in
		// case, so neither lookup affects the other. The code "BZ_BZ" repeats the country code as
		// its suffix.
		countries.get("BZ").put("Belize", "BZ_BZ" );
		countries.get("BZ").put("Cayo", "BZ_CY" );
		countries.get("BZ").put("Corozal", "BZ_CZ" );
		countries.get("BZ").put("Orange Walk", "BZ_OW" );
		countries.get("BZ").put("Stann Creek", "BZ_SC" );
		countries.get("BZ").put("Toledo", "BZ_TO" );

		//build the bhutan regions
		countries.put("BT", new TreeMap<String, String>() );
		countries.get("BT").put("Bumthang", "BT_BU" );
		countries.get("BT").put("Chhukha", "BT_CK" );
		countries.get("BT").put("Chirang", "BT_CR" );
		countries.get("BT").put("Daga", "BT_DA" );
		countries.get("BT").put("Gasa", "BT_GA" );
		countries.get("BT").put("Geylegphug", "BT_GE" );
		countries.get("BT").put("Ha", "BT_HA" );
		countries.get("BT").put("Lhuntshi", "BT_LH" );
		countries.get("BT").put("Mongar", "BT_MO" );
		countries.get("BT").put("Paro", "BT_PR" );
		countries.get("BT").put("Pemagatsel", "BT_PM" );
		countries.get("BT").put("Punakha", "BT_PN" );
		countries.get("BT").put("Samchi", "BT_SM" );
		countries.get("BT").put("Samdrup Jongkhar", "BT_SJ" );
		countries.get("BT").put("Shemgang", "BT_SG" );
		countries.get("BT").put("Tashigang", "BT_TA" );
		countries.get("BT").put("Tashi Yangtse", "BT_TY" );
		countries.get("BT").put("Thimphu", "BT_TM" );
		countries.get("BT").put("Tongsa", "BT_TO" );
		countries.get("BT").put("Wangdi Phodrang", "BT_WP" );

		//build the bolivia regions
		countries.put("BO", new TreeMap<String, String>() );
		countries.get("BO").put("Chuquisaca", "BO_CQ" );
		countries.get("BO").put("Cochabamba", "BO_CB" );
		countries.get("BO").put("El Beni", "BO_EB" );
		countries.get("BO").put("La Paz", "BO_LP" );
		countries.get("BO").put("Oruro", "BO_OR" );
		countries.get("BO").put("Pando", "BO_PA" );
		countries.get("BO").put("Potosí", "BO_PO" );
		countries.get("BO").put("Santa Cruz", "BO_SC" );
		countries.get("BO").put("Tarija", "BO_TR" );

		//build the bosnia-herzegovina regions
		countries.put("BA", new TreeMap<String, String>() );
		// Codes in this block have three parts: the country, an entity code and a region suffix.
		// Each region code starts with the code of one of the entity entries below plus an
		// underscore. For example, "BA_BF_SA" for "Sarajevo" begins with "BA_BF", the code of
		// "Federacija Bosna i Hercegovina", so a prefix test on codes finds an entity's regions.
		// "Sarajevo" and "Sarajevo-Romanija" are separate keys whose codes fall under different
		// entities.
		countries.get("BA").put("Herzegovina-Neretva", "BA_BF_HN" );
		countries.get("BA").put("West Bosnia", "BA_BF_WB" );
		countries.get("BA").put("Una-Sana", "BA_BF_US" );
		countries.get("BA").put("Zenica-Doboj", "BA_BF_ZD" );
		countries.get("BA").put("Central Bosnia", "BA_BF_CD" );
		countries.get("BA").put("West Herzegovina", "BA_BF_WH" );
		countries.get("BA").put("Sarajevo", "BA_BF_SA" );
		countries.get("BA").put("Bosnian Podrinje", "BA_BF_BP" );
		countries.get("BA").put("Tuzla", "BA_BF_TU" );
		countries.get("BA").put("Posavina", "BA_BF_PO" );
		countries.get("BA").put("Brčko", "BA_BR_BR" );
		countries.get("BA").put("Banja-Luka", "BA_SR_BJ" );
		countries.get("BA").put("Bijeljina", "BA_SR_BI" );
		countries.get("BA").put("Doboj", "BA_SR_DO" );
		countries.get("BA").put("Vlasenica", "BA_SR_VL" );
		countries.get("BA").put("Sarajevo-Romanija", "BA_SR_SR" );
		countries.get("BA").put("Foca", "BA_SR_FO" );
		countries.get("BA").put("Trebinje", "BA_SR_TR" );
		// The three entity entries have two-part codes ("BA_BF", "BA_SR", "BA_BR") and share the
		// inner map with their regions. Iterating this map therefore mixes both levels in name
		// order, and a caller wanting one level must filter by the number of underscore-separated
		// parts. "Brčko" and "Distrikt Brčko" are both keys, with codes "BA_BR_BR" and "BA_BR".
		countries.get("BA").put("Federacija Bosna i Hercegovina", "BA_BF" );
		countries.get("BA").put("Republika Srpska", "BA_SR" );
		countries.get("BA").put("Distrikt Brčko", "BA_BR" );

		//build the botswana regions
		countries.put("BW", new TreeMap<String, String>() );
		countries.get("BW").put("Central", "BW_CE" );
		countries.get("BW").put("Ghanzi", "BW_GH" );
		countries.get("BW").put("Kgalagadi", "BW_KG" );
		countries.get("BW").put("Kgatleng", "BW_KL" );
		countries.get("BW").put("Kweneng", "BW_KW" );
		countries.get("BW").put("North-East", "BW_NE" );
		countries.get("BW").put("North-West", "BW_NW" );
		countries.get("BW").put("South-East", "BW_SE" );
		countries.get("BW").put("Southern", "BW_SO" );

		//build the brazil regions
		countries.put("BR", new TreeMap<String, String>() );
		countries.get("BR").put("Acre", "BR_AC" );
		countries.get("BR").put("Alagoas", "BR_AL" );
		countries.get("BR").put("Amapá", "BR_AP" );
		countries.get("BR").put("Amazonas", "BR_AM" );
		countries.get("BR").put("Bahia", "BR_BA" );
		countries.get("BR").put("Ceará", "BR_CE" );
		countries.get("BR").put("Distrito Federal", "BR_DF" );
		countries.get("BR").put("Espírito Santo", "BR_ES" );
		countries.get("BR").put("Goiás", "BR_GO" );
		countries.get("BR").put("Maranhão", "BR_MA" );
		countries.get("BR").put("Mato Grosso", "BR_MT" );
		countries.get("BR").put("Mato Grosso do Sul", "BR_MS" );
		countries.get("BR").put("Minas Gerais", "BR_MG" );
		// Accents reorder names that share a stem. Iteration gives "Paraná", then "Paraíba", then
		// "Pará": 'n' is below 'í', and plain 'a' is below 'á' at the fourth character.
		countries.get("BR").put("Pará", "BR_PA" );
		countries.get("BR").put("Paraíba", "BR_PB" );
		countries.get("BR").put("Paraná", "BR_PR" );
		countries.get("BR").put("Pernambuco", "BR_PE" );
		countries.get("BR").put("Piauí", "BR_PI" );
		countries.get("BR").put("Rio de Janeiro", "BR_RJ" );
		countries.get("BR").put("Rio Grande do Norte", "BR_RN" );
		countries.get("BR").put("Rio Grande do Sul", "BR_RS" );
		countries.get("BR").put("Rondônia", "BR_RO" );
		countries.get("BR").put("Roraima", "BR_RR" );
		countries.get("BR").put("Santa Catarina", "BR_SC" );
		countries.get("BR").put("São Paulo", "BR_SP" );
		countries.get("BR").put("Sergipe", "BR_SE" );
		countries.get("BR").put("Tocantins", "BR_TO" );

		//build the brunei darussalam regions
		countries.put("BN", new TreeMap<String, String>() );
		countries.get("BN").put("Belait", "BN_BE" );
		countries.get("BN").put("Brunei and Muara", "BN_BM" );
		countries.get("BN").put("Temburong", "BN_TE" );
		countries.get("BN").put("Tutong", "BN_TU" );

		//build the bulgaria regions
		countries.put("BG", new TreeMap<String, String>() );
		// "Grad Sofija" and "Sofija" are distinct keys with distinct codes ("BG_SG" and "BG_SF"),
		// so a lookup by "Sofija" returns only the second. In iteration they sit far apart, under
		// G and S.
		countries.get("BG").put("Blagoevgrad", "BG_BL" );
		countries.get("BG").put("Burgas", "BG_BR" );
		countries.get("BG").put("Dobric", "BG_DO" );
		countries.get("BG").put("Gabrovo", "BG_GB" );
		countries.get("BG").put("Grad Sofija", "BG_SG" );
		countries.get("BG").put("Khaskovo", "BG_KK" );
		countries.get("BG").put("Kurdzhali", "BG_KZ" );
		countries.get("BG").put("Kjustendil", "BG_KY" );
		countries.get("BG").put("Lovech", "BG_LV" );
		countries.get("BG").put("Montana", "BG_MT" );
		countries.get("BG").put("Pazardzhik", "BG_PZ" );
		countries.get("BG").put("Pernik", "BG_PN" );
		countries.get("BG").put("Pleven", "BG_PV" );
		countries.get("BG").put("Plovdiv", "BG_PD" );
		countries.get("BG").put("Razgrad", "BG_RG" );
		countries.get("BG").put("Ruse", "BG_RS" );
		countries.get("BG").put("Shumen", "BG_SH" );
		countries.get("BG").put("Silistra", "BG_SI" );
		countries.get("BG").put("Sliven", "BG_SL" );
		countries.get("BG").put("Smoljan", "BG_SM" );
		countries.get("BG").put("Sofija", "BG_SF" );
		countries.get("BG").put("Stara Zagora", "BG_SZ" );
		countries.get("BG").put("Turgovishte", "BG_TU" );
		countries.get("BG").put("Varna", "BG_VN" );
		countries.get("BG").put("Veliko Turnovo", "BG_VT" );
		countries.get("BG").put("Vidin", "BG_VD" );
		countries.get("BG").put("Vratsa", "BG_VR" );
		countries.get("BG").put("Yambol", "BG_YA" );

		//build the burkina faso regions
		countries.put("BF", new TreeMap<String, String>() );
		// Codes here have no underscore: the country code is followed directly by a zero-padded
		// two-digit number. The padding keeps string order equal to numeric order; e.g. "BF09"
		// compares below "BF10" because '0' precedes '1'. Splitting these codes on an underscore
		// yields a single part.
		countries.get("BF").put("Boucle du Mouhoun", "BF01" );
		countries.get("BF").put("Cascades", "BF02" );
		countries.get("BF").put("Centre", "BF03" );
		countries.get("BF").put("Centre Est", "BF04" );
		countries.get("BF").put("Centre Nord", "BF05" );
		countries.get("BF").put("Centre Ouest", "BF06" );
		countries.get("BF").put("Centre Sud", "BF07" );
		countries.get("BF").put("Est", "BF08" );
		countries.get("BF").put("Hauts Bassins", "BF09" );
		countries.get("BF").put("Nord", "BF10" );
		countries.get("BF").put("Plateau Central", "BF11" );
		countries.get("BF").put("Sahel", "BF12" );
		countries.get("BF").put("Sud-Ouest", "BF13" );

		//build the burundi regions
		countries.put("BI", new TreeMap<String, String>() );
		countries.get("BI").put("Bubanza", "BI_BB" );
		countries.get("BI").put("Bujumbura Mairie", "BI_BM" );
		countries.get("BI").put("Bujumbura Rural", "BI_BU" );
		countries.get("BI").put("Bururi", "BI_BR" );
		countries.get("BI").put("Cankuzo", "BI_CA" );
		countries.get("BI").put("Cibitoke", "BI_CI" );
		countries.get("BI").put("Gitega", "BI_GI" );
		countries.get("BI").put("Karuzi", "BI_KR" );
		countries.get("BI").put("Kayanza", "BI_KY" );
		countries.get("BI").put("Kirundo", "BI_KI" );
		countries.get("BI").put("Makamba", "BI_MA" );
		countries.get("BI").put("Muramvya", "BI_MV" );
		countries.get("BI").put("Muyinga", "BI_MY" );
		countries.get("BI").put("Mwaro", "BI_MW" );
		countries.get("BI").put("Ngozi", "BI_NG" );
		countries.get("BI").put("Rutana", "BI_RT" );
		countries.get("BI").put("Ruyigi", "BI_RY" );
		countries.get("BI").put("Ruyigi", "BI_RY" );
		// The key contains the literal text "<br/>", so a lookup must include that markup exactly.
		// A caller that shows the name as plain text will show the tag itself. The suffix "LKT" is
		// three letters, unlike the other codes in this block.
		countries.get("BI").put("Lake Tanganyika <br/>(Burundi portion)", "BI_LKT" );

		//build the cambodia regions
		countries.put("KH", new TreeMap<String, String>() );
		// Accented letters decide this order. 'â' (U+00E2) compares greater than any ASCII letter,
		// so "Kaôh Kŏng", "Krong Keb", "Krong Pailin" and "Krâchéh" all iterate before "Kâmpóng
		// Cham". "Bântéay Méanchey" precedes "Bătdâmbâng" because 'â' is below 'ă' (U+0103).
		countries.get("KH").put("Bântéay Méanchey", "KH_OM" );
		countries.get("KH").put("Bătdâmbâng", "KH_BA" );
		countries.get("KH").put("Kâmpóng Cham", "KH_KM" );
		countries.get("KH").put("Kâmpóng Chhnăng", "KH_KG" );
		countries.get("KH").put("Kâmpóng Spœ", "KH_KS" );
		countries.get("KH").put("Kâmpóng Thum", "KH_KT" );
		countries.get("KH").put("Kâmpôt", "KH_KP" );
		countries.get("KH").put("Kândal", "KH_KN" );
		countries.get("KH").put("Kaôh Kŏng", "KH_KK" );
		countries.get("KH").put("Krâchéh", "KH_KH" );
		countries.get("KH").put("Krong Keb", "KH_KB" );
		countries.get("KH").put("Krong Pailin", "KH_PL" );
		countries.get("KH").put("Krŏng Preăh Sihanouk", "KH_KA" );
		countries.get("KH").put("Môndól Kiri", "KH_MK" );
		// "Ŏtdâr Méanchey" starts with 'Ŏ' (U+014E), which sorts above every ASCII letter. It
		// therefore iterates last, after "Takêv", rather than between "Môndól Kiri" and "Phnom
		// Penh".
		countries.get("KH").put("Ŏtdâr Méanchey", "KH_OC" );
		countries.get("KH").put("Phnom Penh", "KH_PP" );
		countries.get("KH").put("Poŭthĭsăt", "KH_PO" );
		countries.get("KH").put("Preăh Vihéar", "KH_PH" );
		countries.get("KH").put("Prey Vêng", "KH_PY" );
		countries.get("KH").put("Rôtânôkiri", "KH_RO" );
		countries.get("KH").put("Siĕmréab", "KH_SI" );
		countries.get("KH").put("Stœng Trêng", "KH_ST" );
		countries.get("KH").put("Svay Riĕng", "KH_SR" );
		countries.get("KH").put("Takêv", "KH_TA" );

		//build the cameroon regions
		countries.put("CM", new TreeMap<String, String>() );
		countries.get("CM").put("Adamaoua", "CM_AD" );
		countries.get("CM").put("Centre", "CM_CE" );
		countries.get("CM").put("Est", "CM_ES" );
		countries.get("CM").put("Extrême-Nord", "CM_EN" );
		countries.get("CM").put("Littoral", "CM_LT" );
		countries.get("CM").put("Nord", "CM_NO" );
		countries.get("CM").put("Nord-Ouest", "CM_NW" );
		countries.get("CM").put("Ouest", "CM_OU" );
		countries.get("CM").put("Sud", "CM_SU" );
		countries.get("CM").put("Sud-Ouest", "CM_SW" );

		//build the canada regions
		countries.put("CA", new TreeMap<String, String>() );
		// The written order here differs from iteration order. The map yields "Alberta" first and
		// "Yukon" last, and "British Columbia", written first, comes second. Suffixes are not
		// always the name's first two letters: "Quebec" is "CA_QC" and "Yukon" is "CA_YT".
		countries.get("CA").put("British Columbia", "CA_BC" );
		countries.get("CA").put("Alberta", "CA_AB" );
		countries.get("CA").put("Saskatchewan", "CA_SK" );
		countries.get("CA").put("Manitoba", "CA_MB" );
		countries.get("CA").put("Ontario", "CA_ON" );
		countries.get("CA").put("Quebec", "CA_QC" );
		countries.get("CA").put("New Brunswick", "CA_NB" );
		countries.get("CA").put("Nova Scotia", "CA_NS" );
		countries.get("CA").put("Prince Edward Island", "CA_PE" );
		countries.get("CA").put("Newfoundland and Labrador", "CA_NL" );
		countries.get("CA").put("Yukon", "CA_YT" );
		countries.get("CA").put("Northwest Territories", "CA_NT" );
		countries.get("CA").put("Nunavut", "CA_NU" );

		//build the cape verde regions
		countries.put("CV", new TreeMap<String, String>() );
		// Prefix and accent rules combine here. "Sal" iterates before "Santa Catarina", which
		// precedes "Santa Catarina do Fogo" and "Santa Cruz". Every "São ..." name follows all of
		// these, because 'ã' (U+00E3) sorts above 'l' and 'n'.
		countries.get("CV").put("Boa Vista", "CV_BV" );
		countries.get("CV").put("Brava", "CV_BR" );
		countries.get("CV").put("Maio", "CV_MA" );
		countries.get("CV").put("Mosteiros", "CV_MO" );
		countries.get("CV").put("Paul", "CV_PA" );
		countries.get("CV").put("Porto Novo", "CV_PN" );
		countries.get("CV").put("Praia", "CV_PC" );
		countries.get("CV").put("Ribeira Brava", "CV_RB" );
		countries.get("CV").put("Ribeira Grande", "CV_RG" );
		countries.get("CV").put("Ribeira Grande de Santiago", "CV_RS" );
		countries.get("CV").put("Sal", "CV_SL" );
		countries.get("CV").put("Santa Catarina", "CV_CT" );
		countries.get("CV").put("Santa Catarina do Fogo", "CV_CF" );
		countries.get("CV").put("Santa Cruz", "CV_CZ" );
		countries.get("CV").put("São Domingos", "CV_SD" );
		countries.get("CV").put("São Filipe", "CV_FP" );
		countries.get("CV").put("São Lourenço dos Órgãos", "CV_LO" );
		countries.get("CV").put("São Miguel", "CV_SM" );
		countries.get("CV").put("São Salvador do Mundo", "CV_SS" );
		countries.get("CV").put("São Vicente", "CV_SV" );
		countries.get("CV").put("Tarrafal", "CV_TF" );
		countries.get("CV").put("Tarrafal de São Nicolau", "CV_TS" );

		//build the central african republic regions
		countries.put("CF", new TreeMap<String, String>() );
		countries.get("CF").put("Bamingui-Bangoran", "CF_BB" );
		countries.get("CF").put("Bangui", "CF_BG" );
		countries.get("CF").put("Basse-Kotto", "CF_BK" );
		countries.get("CF").put("Haute-Kotto", "CF_HK" );
		countries.get("CF").put("Haut-Mbomou", "CF_HM" );
		countries.get("CF").put("Kémo", "CF_KG" );
		countries.get("CF").put("Lobaye", "CF_LB" );
		countries.get("CF").put("Mambéré-Kadéï", "CF_HS" );
		countries.get("CF").put("Mbomou", "CF_MB" );
		countries.get("CF").put("Nana-Grébizi", "CF_KB" );
		countries.get("CF").put("Nana-Mambéré", "CF_NM" );
		countries.get("CF").put("Ombella-M'Poko", "CF_MP" );
		countries.get("CF").put("Ouaka", "CF_UK" );
		countries.get("CF").put("Ouham", "CF_AC" );
		countries.get("CF").put("Ouham-Pendé", "CF_OP" );
		countries.get("CF").put("Sangha-Mbaéré", "CF_SE" );
		countries.get("CF").put("Vakaga", "CF_VK" );

		//build the chad regions
		countries.put("TD", new TreeMap<String, String>() );
		countries.get("TD").put("Barh el Ghazel", "TD_BG" );
		countries.get("TD").put("Batha", "TD_BA" );
		countries.get("TD").put("Borkou", "TD_BR" );
		countries.get("TD").put("Chari-Baguirmi", "TD_CG" );
		countries.get("TD").put("Ennedi", "TD_EN" );
		countries.get("TD").put("Guéra", "TD_GR" );
		countries.get("TD").put("Hadjer-Lamis", "TD_HD" );
		countries.get("TD").put("Kanem", "TD_KM" );
		countries.get("TD").put("Lac", "TD_LC" );
		countries.get("TD").put("Logone Occidental", "TD_LO" );
		countries.get("TD").put("Logone Oriental", "TD_LR" );
		countries.get("TD").put("Mandoul", "TD_MA" );
		countries.get("TD").put("Mayo-Kebbi Est", "TD_ME" );
		countries.get("TD").put("Mayo-Kebbi Ouest", "TD_MW" );
		countries.get("TD").put("Moyen-Chari", "TD_MO" );
		countries.get("TD").put("Ouaddaï", "TD_OA" );
		countries.get("TD").put("Salamat", "TD_SA" );
		countries.get("TD").put("Sila", "TD_SI" );
		countries.get("TD").put("Tandjilé", "TD_TA" );
		countries.get("TD").put("Tibesti", "TD_TI" );
		countries.get("TD").put("Ville de N'Djamena", "TD_NJ" );
		countries.get("TD").put("Wadi Fira", "TD_BI" );
		// Like the Burundi lake entry, this key contains the literal "<br/>" text and uses a
		// three-letter suffix ("TD_LKC"). An exact lookup has to include the markup and the space
		// before it.
		countries.get("TD").put("Lake Chad <br/>(Chad portion)", "TD_LKC" );

		//build the chile regions
		countries.put("CL", new TreeMap<String, String>() );
		countries.get("CL").put("Aisén del General Carlos Ibáñez del Campo", "CL_AI" );
		countries.get("CL").put("Antofagasta", "CL_AN" );
		countries.get("CL").put("Araucanía", "CL_AR" );
		countries.get("CL").put("Arica and Parinacota", "CL_AP" );
		countries.get("CL").put("Atacama", "CL_AT" );
		countries.get("CL").put("Bíobío", "CL_BI" );
		countries.get("CL").put("Coquimbo", "CL_CO" );
		countries.get("CL").put("Libertador General Bernardo O'Higgins", "CL_LI" );
		countries.get("CL").put("Los Lagos", "CL_LG" );
		countries.get("CL").put("Los Ríos", "CL_LR" );
		countries.get("CL").put("Magallanes y Antártica Chilena", "CL_MA" );
		countries.get("CL").put("Maule", "CL_ML" );
		countries.get("CL").put("Región Metropolitana de Santiago", "CL_RM" );
		countries.get("CL").put("Tarapacá", "CL_TP" );
		countries.get("CL").put("Valparaíso", "CL_VS" );

		//build the china regions
		countries.put("CN", new TreeMap<String, String>() );
		countries.get("CN").put("Anhui", "CN_AH" );
		countries.get("CN").put("Beijing", "CN_BJ" );
		countries.get("CN").put("Chongqing", "CN_CQ" );
		countries.get("CN").put("Fujian", "CN_FJ" );
		countries.get("CN").put("Gansu", "CN_GS" );
		countries.get("CN").put("Guangdong", "CN_GD" );
		countries.get("CN").put("Guangxi Zhuang", "CN_GX" );
		countries.get("CN").put("Guizhou", "CN_GZ" );
		countries.get("CN").put("Hainan", "CN_HA" );
		countries.get("CN").put("Hebei", "CN_HB" );
		countries.get("CN").put("Heilongjiang", "CN_HL" );
		countries.get("CN").put("Henan", "CN_HE" );
		countries.get("CN").put("Hubei", "CN_HU" );
		countries.get("CN").put("Hunan", "CN_HN" );
		countries.get("CN").put("Inner Mongolia (Nei Mongol)", "CN_NM" );
		countries.get("CN").put("Jiangsu", "CN_JS" );
		countries.get("CN").put("Jiangxi", "CN_JX" );
		countries.get("CN").put("Jilin", "CN_JL" );
		countries.get("CN").put("Liaoning", "CN_LN" );
		countries.get("CN").put("Ningxia Hui", "CN_NX" );
		countries.get("CN").put("Quinghai", "CN_QH" );
		countries.get("CN").put("Shaanxi", "CN_SA" );
		countries.get("CN").put("Shandong", "CN_SD" );
		countries.get("CN").put("Shanghai", "CN_SH" );
		countries.get("CN").put("Shanxi", "CN_SX" );
		countries.get("CN").put("Sichuan", "CN_SC" );
		countries.get("CN").put("Tianjin", "CN_TJ" );
		countries.get("CN").put("Tibet (Xizang)", "CN_XZ" );
		countries.get("CN").put("Xinjiang Uygur", "CN_XJ" );
		countries.get("CN").put("Yunnan", "CN_YN" );
		countries.get("CN").put("Zhejiang", "CN_ZJ" );
		// The last three entries carry bare codes with no "CN_" prefix. "TW" and "HK" equal the
		// cmap codes of "TAIWAN" and "HONG KONG". "HK" is also an outer key of countries, so
		// countries.get on this value reaches Hong Kong's own region map. No cmap entry put above
		// carries "MO", so the reverse loop gives it no name in rmap.
		countries.get("CN").put("Taiwan", "TW" );
		countries.get("CN").put("Hong Kong", "HK" );
		countries.get("CN").put("Macau (Macao)", "MO" );

		//build the colombia regions
		countries.put("CO", new TreeMap<String, String>() );
		countries.get("CO").put("Amazonas", "CO_AM" );
		countries.get("CO").put("Antioquia", "CO_AN" );
		countries.get("CO").put("Arauca", "CO_AR" );
		countries.get("CO").put("Atlántic", "CO_AT" );
		countries.get("CO").put("Bolívar", "CO_BL" );
		countries.get("CO").put("Boyacá", "CO_BY" );
		countries.get("CO").put("Caldas", "CO_CL" );
		countries.get("CO").put("Caquetá", "CO_CQ" );
		countries.get("CO").put("Casanare", "CO_CS" );
		countries.get("CO").put("Cauca", "CO_CA" );
		countries.get("CO").put("Cesar", "CO_CE" );
		countries.get("CO").put("Chocó", "CO_CH" );
		countries.get("CO").put("Córdoba", "CO_CO" );
		countries.get("CO").put("Cundinamarca", "CO_CU" );
		countries.get("CO").put("Distrito Capital de Bogotá", "CO_DC" );
		countries.get("CO").put("Guainía", "CO_GN" );
		countries.get("CO").put("Guaviare", "CO_GV" );
		countries.get("CO").put("Huila", "CO_HU" );
		countries.get("CO").put("La Guajira", "CO_LG" );
		countries.get("CO").put("Magdalena", "CO_MA" );
		countries.get("CO").put("Meta", "CO_ME" );
		countries.get("CO").put("Nariño", "CO_NA" );
		countries.get("CO").put("Norte de Santander", "CO_NS" );
		countries.get("CO").put("Putumayo", "CO_PU" );
		countries.get("CO").put("Quindío", "CO_QD" );
		countries.get("CO").put("Risaralda", "CO_RI" );
		countries.get("CO").put("San Andrés y Providencia", "CO_SA" );
		countries.get("CO").put("Santander", "CO_ST" );
		countries.get("CO").put("Sucre", "CO_SU" );
		countries.get("CO").put("Tolima", "CO_TO" );
		countries.get("CO").put("Valle del Cauca", "CO_VC" );
		countries.get("CO").put("Vaupés", "CO_VP" );
		countries.get("CO").put("Vichada", "CO_VD" );

		//build the costa rica regions
		countries.put("CR", new TreeMap<String, String>() );
		countries.get("CR").put("Alajuela", "CR_AL" );
		countries.get("CR").put("Cartago", "CR_CA" );
		countries.get("CR").put("Guanacaste", "CR_GU" );
		countries.get("CR").put("Heredia", "CR_HE" );
		countries.get("CR").put("Limón", "CR_LI" );
		countries.get("CR").put("Puntarenas", "CR_PU" );
		countries.get("CR").put("San José", "CR_SJ" );
		// "Laguna de Arenal" uses a three-letter suffix, "CR_LAR", so suffix length in this block
		// is not fixed at two, and fixed-width parsing of codes would cut it short.
		countries.get("CR").put("Laguna de Arenal", "CR_LAR" );

		//build the croatia regions
		countries.put("HR", new TreeMap<String, String>() );
		countries.get("HR").put("Bjelovarska-Bilogorska", "HR_BB" );
		countries.get("HR").put("Brodsko-Posavska", "HR_SP" );
		countries.get("HR").put("Dubrovačko-Neretvanska", "HR_DN" );
		countries.get("HR").put("Grad Zagreb", "HR_GZ" );
		countries.get("HR").put("Istarska", "HR_IS" );
		countries.get("HR").put("Karlovačka", "HR_KA" );
		countries.get("HR").put("Koprivničko-Križevačka", "HR_KK" );
		countries.get("HR").put("Krapinsko-Zagorska", "HR_KZ" );
		countries.get("HR").put("Ličko-Senjska", "HR_LS" );
		countries.get("HR").put("Međimurska", "HR_ME" );
		countries.get("HR").put("Osječko-Baranjska", "HR_OB" );
		countries.get("HR").put("Požeško-Slavonska", "HR_PS" );
		countries.get("HR").put("Primorsko-Goranska", "HR_PG" );
		// 'Š' (U+0160) sorts above every ASCII letter, so "Šibensko-Kninska" iterates last, after
		// "Zagrebačka", rather than among the S names.
		countries.get("HR").put("Šibensko-Kninska", "HR_SB" );
		countries.get("HR").put("Sisačko-Moslavačka", "HR_SM" );
		countries.get("HR").put("Splitsko-Dalmatinska", "HR_SD" );
		countries.get("HR").put("Varaždinska", "HR_VA" );
		countries.get("HR").put("Virovitičko-Podravska", "HR_VP" );
		countries.get("HR").put("Vukovarsko-Srijemska", "HR_VS" );
		countries.get("HR").put("Zadarska", "HR_ZD" );
		countries.get("HR").put("Zagrebačka", "HR_ZG" );

		//build the cyprus regions
		countries.put("CY", new TreeMap<String, String>() );
		countries.get("CY").put("Famagusta", "CY_FA" );
		countries.get("CY").put("Kyrenia", "CY_KY" );
		countries.get("CY").put("Larnaca", "CY_LA" );
		countries.get("CY").put("Limassol", "CY_LI" );
		countries.get("CY").put("Nicosia", "CY_NI" );
		countries.get("CY").put("Paphos", "CY_PA" );
		// These two entries use a "GB_" prefix, which is cmap's code for "UNITED KINGDOM", inside
		// the CY map. The first two characters of a region code therefore do not always name the
		// country whose map holds it.
		countries.get("CY").put("Akrotiri", "GB_AX" );
		countries.get("CY").put("Dhekelia", "GB_DX" );
		// "Gazimagusa" and "Girne" are keys separate from "Famagusta" and "Kyrenia", each with its
		// own code. Iterating this map lists all of these spellings, and a lookup by one spelling
		// returns only that entry's code.
		countries.get("CY").put("Gazimagusa", "CY_GA" );
		countries.get("CY").put("Girne", "CY_GI" );
		countries.get("CY").put("Guzelyurt", "CY_GU" );
		countries.get("CY").put("Iskele", "CY_IS" );
		countries.get("CY").put("Lefkosa", "CY_LE" );
		countries.get("CY").put("UN-administered Buffer Zone", "CY_UN" );

		//build the czech republic regions
		countries.put("CZ", new TreeMap<String, String>() );
		countries.get("CZ").put("Jihočeský", "CZ_JC" );
		countries.get("CZ").put("Jihomoravský", "CZ_JM" );
		countries.get("CZ").put("Karlovarský", "CZ_KA" );
		countries.get("CZ").put("Královéhradecký", "CZ_KR" );
		countries.get("CZ").put("Liberecký", "CZ_LI" );
		countries.get("CZ").put("Moravskoslezský", "CZ_MO" );
		countries.get("CZ").put("Olomoucký", "CZ_OL" );
		countries.get("CZ").put("Pardubický", "CZ_PA" );
		countries.get("CZ").put("Plzeňský", "CZ_PL" );
		countries.get("CZ").put("Prague (Praha)", "CZ_PR" );
		countries.get("CZ").put("Středočeský", "CZ_ST" );
		// 'Ú' (U+00DA) compares greater than 'Z', so "Ústecký" iterates after "Zlínský" as the
		// last Czech entry.
		countries.get("CZ").put("Ústecký", "CZ_US" );
		countries.get("CZ").put("Vysočina", "CZ_VY" );
		countries.get("CZ").put("Zlínský", "CZ_ZL" );

		//build the denmark regions
		countries.put("DK", new TreeMap<String, String>() );
		countries.get("DK").put("Hovedstaden (Capitol Region)", "DK_HS" );
		countries.get("DK").put("Midtjylland (Central Jutland)", "DK_MJ" );
		countries.get("DK").put("Nordjylland (North Jutland)", "DK_ND" );
		countries.get("DK").put("Syddanmark (South Denmark)", "DK_SD" );
		countries.get("DK").put("Sjaelland (Zealand)", "DK_SL" );

		//build the djibouti regions
		countries.put("DJ", new TreeMap<String, String>() );
		// The key starts with a backtick (U+0060), which sorts above all uppercase ASCII letters,
		// so "`Ali Sabieh" iterates after "Tadjourah". A lookup must include the backtick, since
		// get("Ali Sabieh") returns null.
		countries.get("DJ").put("`Ali Sabieh", "DJ_AS" );
		countries.get("DJ").put("Arta", "DJ_AR" );
		countries.get("DJ").put("Dikhil", "DJ_DK" );
		countries.get("DJ").put("Djibouti", "DJ_DB" );
		countries.get("DJ").put("Obock", "DJ_OB" );
		countries.get("DJ").put("Tadjourah", "DJ_TA" );

		//build the dominican republic regions
		countries.put("DO", new TreeMap<String, String>() );
		countries.get("DO").put("Azua", "DO_AZ" );
		countries.get("DO").put("Bahoruco", "DO_BR" );
		countries.get("DO").put("Barahona", "DO_BH" );
		countries.get("DO").put("Dajabón", "DO_DA" );
		countries.get("DO").put("Distrito Nacional", "DO_NC" );
		countries.get("DO").put("Duarte", "DO_DU" );
		countries.get("DO").put("Elías Piña", "DO_EP" );
		// A space (U+0020) sorts below every letter, so "El Seybo" iterates before "Elías Piña"
		// even though it is written after it.
		countries.get("DO").put("El Seybo", "DO_SE" );
		countries.get("DO").put("Espaillat", "DO_ES" );
		countries.get("DO").put("Hato Mayor", "DO_HM" );
		countries.get("DO").put("Hermanas Mirabal", "DO_SC" );
		countries.get("DO").put("Independencia", "DO_IN" );
		countries.get("DO").put("La Altagracia", "DO_AL" );
		countries.get("DO").put("La Romana", "DO_RO" );
		countries.get("DO").put("La Vega", "DO_VE" );
		countries.get("DO").put("María Trinidad Sánchez", "DO_MT" );
		countries.get("DO").put("Monseñor Nouel", "DO_MN" );
		countries.get("DO").put("Monte Cristi", "DO_MC" );
		countries.get("DO").put("Monte Plata", "DO_MP" );
		countries.get("DO").put("Pedernales", "DO_PN" );
		countries.get("DO").put("Peravia", "DO_PV" );
		countries.get("DO").put("Puerto Plata", "DO_PP" );
		countries.get("DO").put("Samaná", "DO_SM" );
		// 'á' sorts above all ASCII letters, so "Sánchez Ramírez" iterates after every "San..."
		// and "Santo..." name and ends the S names. It is written between "Samaná" and "San
		// Cristóbal".
		countries.get("DO").put("Sánchez Ramírez", "DO_SZ" );
		countries.get("DO").put("San Cristóbal", "DO_CR" );
		countries.get("DO").put("San José de Ocoa", "DO_JO" );
		countries.get("DO").put("San Juan", "DO_JU" );
		countries.get("DO").put("San Pedro de Macorís", "DO_PM" );
		countries.get("DO").put("Santiago", "DO_ST" );
		countries.get("DO").put("Santiago Rodríguez", "DO_SR" );
		countries.get("DO").put("Santo Domingo", "DO_SD" );
		countries.get("DO").put("Valverde", "DO_VA" );

		//build the ecuador regions
		countries.put("EC", new TreeMap<String, String>() );
		countries.get("EC").put("Azuay", "EC_AZ" );
		countries.get("EC").put("Bolívar", "EC_BO" );
		// "Cañar" iterates after "Carchi" because 'ñ' sorts above 'r'. It still comes before
		// "Chimborazo", which already differs at the second letter.
		countries.get("EC").put("Cañar", "EC_CN" );
		countries.get("EC").put("Carchi", "EC_CR" );
		countries.get("EC").put("Chimborazo", "EC_CB" );
		countries.get("EC").put("Cotopaxi", "EC_CT" );
		countries.get("EC").put("El Oro", "EC_EO" );
		countries.get("EC").put("Esmeraldas", "EC_ES" );
		countries.get("EC").put("Galápagos", "EC_GA" );
		countries.get("EC").put("Guayas", "EC_GY" );
		countries.get("EC").put("Imbabura", "EC_IM" );
		countries.get("EC").put("Loja", "EC_LJ" );
		countries.get("EC").put("Los Ríos", "EC_LR" );
		countries.get("EC").put("Manabí", "EC_MN" );
		countries.get("EC").put("Morona-Santiago", "EC_MS" );
		countries.get("EC").put("Napo", "EC_NA" );
		countries.get("EC").put("Orellana", "EC_OR" );
		countries.get("EC").put("Pastaza", "EC_PA" );
		countries.get("EC").put("Pichincha", "EC_PC" );
		countries.get("EC").put("Santa Elena", "EC_SE" );
		countries.get("EC").put("Santo Domingo de los Tsáchilas", "EC_SD" );
		countries.get("EC").put("Sucumbios", "EC_SU" );
		countries.get("EC").put("Tungurahua", "EC_TU" );
		countries.get("EC").put("Zamora-Chinchipe", "EC_ZC" );

		//build the egypt regions
		countries.put("EG", new TreeMap<String, String>() );
		countries.get("EG").put("Ad Daqahlīyah", "EG_DQ" );
		countries.get("EG").put("Al Bahr al Ahmar", "EG_BA" );
		countries.get("EG").put("Al Buhayrah", "EG_BH" );
		countries.get("EG").put("Al Fayyūm", "EG_FY" );
		countries.get("EG").put("Al Gharbīyah", "EG_GH" );
		countries.get("EG").put("Al Iskandarīyah", "EG_IK" );
		countries.get("EG").put("Al Ismā`īlīyah", "EG_IS" );
		countries.get("EG").put("Al Jīzah", "EG_GZ" );
		countries.get("EG").put("Al Minūfīyah", "EG_MF" );
		// Macrons change the order. "Al Minyā" iterates before "Al Minūfīyah" because 'y' (U+0079)
		// is below 'ū' (U+016B), and "Al Qalyūbīyah" comes before "Al Qāhirah" because 'a' is
		// below 'ā'. Among the "As" names, "As Suways" comes first, then "Ash Sharqīyah", "Aswān"
		// and "Asyūt", since a space sorts below 'h', 'w' and 'y'.
		countries.get("EG").put("Al Minyā", "EG_MN" );
		countries.get("EG").put("Al Qāhirah", "EG_CR" );
		countries.get("EG").put("Al Qalyūbīyah", "EG_QL" );
		countries.get("EG").put("Al Uqsur", "EG_UQ" );
		countries.get("EG").put("Al Wādī al Jadīd", "EG_WJ" );
		countries.get("EG").put("Ash Sharqīyah", "EG_SQ" );
		countries.get("EG").put("As Suways", "EG_SW" );
		countries.get("EG").put("Aswān", "EG_AN" );
		countries.get("EG").put("Asyūt", "EG_AT" );
		countries.get("EG").put("Banī Suwayf", "EG_BN" );
		countries.get("EG").put("Būr Sa`īd", "EG_BS" );
		countries.get("EG").put("Dumyāt", "EG_DT" );
		countries.get("EG").put("Janūb Sīnā'", "EG_JS" );
		countries.get("EG").put("Kafr ash Shaykh", "EG_KS" );
		countries.get("EG").put("Matrūh", "EG_MT" );
		countries.get("EG").put("Qinā", "EG_QN" );
		countries.get("EG").put("Shamal Sīnā'", "EG_SS" );
		countries.get("EG").put("Sūhāj", "EG_SJ" );
		// The apostrophe in "Hala'Ib Triangle" is part of the key and must appear in any lookup.
		// The next entry's code "EG_TER" has a three-letter suffix, unlike the rest of this block.
		countries.get("EG").put("Hala'Ib Triangle", "EG_HT" );
		countries.get("EG").put("Disputed Territory", "EG_TER" );

		//build the el salvador regions
		countries.put("SV", new TreeMap<String, String>() );
		countries.get("SV").put("Ahuachapán", "SV_AH" );
		countries.get("SV").put("Cabañas", "SV_CA" );
		countries.get("SV").put("Chalatenango", "SV_CH" );
		countries.get("SV").put("Cuscatlán", "SV_CU" );
		countries.get("SV").put("La Libertad", "SV_LI" );
		countries.get("SV").put("La Paz", "SV_PA" );
		countries.get("SV").put("La Unión", "SV_UN" );
		countries.get("SV").put("Morazán", "SV_MO" );
		countries.get("SV").put("San Miguel", "SV_SM" );
		countries.get("SV").put("San Salvador", "SV_SS" );
		countries.get("SV").put("San Vicente", "SV_SV" );
		countries.get("SV").put("Santa Ana", "SV_SA" );
		countries.get("SV").put("Sonsonate", "SV_SO" );
		countries.get("SV").put("Usulután", "SV_US" );

		//build the eritrea regions
		countries.put("ER", new TreeMap<String, String>() );
		countries.get("ER").put("Anseba", "ER_AN" );
		countries.get("ER").put("Debub", "ER_DU" );
		countries.get("ER").put("Debubawi Keyih Bahri", "ER_DK" );
		countries.get("ER").put("Gash Barka", "ER_GB" );
		countries.get("ER").put("Maekel", "ER_MA" );
		countries.get("ER").put("Semenawi Keyih Bahri", "ER_SK" );

		//build the estonia regions
		countries.put("EE", new TreeMap<String, String>() );
		countries.get("EE").put("Harju", "EE_HA" );
		countries.get("EE").put("Hiiu", "EE_HI" );
		countries.get("EE").put("Ida-Viru", "EE_IV" );
		// 'ä' (U+00E4) compares below 'õ' (U+00F5), so "Järva" iterates before "Jõgeva" and
		// "Pärnu" before "Põlva". "Võru" comes after "Viljandi" as the last entry. "Lääne"
		// precedes "Lääne-Viru" because it is the prefix.
		countries.get("EE").put("Järva", "EE_JR" );
		countries.get("EE").put("Jõgeva", "EE_JN" );
		countries.get("EE").put("Lääne", "EE_LN" );
		countries.get("EE").put("Lääne-Viru", "EE_LV" );
		countries.get("EE").put("Pärnu", "EE_PR" );
		countries.get("EE").put("Põlva", "EE_PL" );
		countries.get("EE").put("Rapla", "EE_RA" );
		countries.get("EE").put("Saare", "EE_SA" );
		countries.get("EE").put("Tartu", "EE_TA" );
		countries.get("EE").put("Valga", "EE_VG" );
		countries.get("EE").put("Viljandi", "EE_VD" );
		countries.get("EE").put("Võru", "EE_VR" );

		//build the ethiopia regions
		countries.put("ET", new TreeMap<String, String>() );
		countries.get("ET").put("Addis Ababa", "ET_AA" );
		countries.get("ET").put("Afar", "ET_AF" );
		countries.get("ET").put("Amhara", "ET_AM" );
		countries.get("ET").put("Benshangul-Gumaz", "ET_BE" );
		countries.get("ET").put("Dire Dawa", "ET_DD" );
		countries.get("ET").put("Gambela Peoples", "ET_GA" );
		countries.get("ET").put("Harari People", "ET_HA" );
		countries.get("ET").put("Oromia", "ET_OR" );
		countries.get("ET").put("Somali", "ET_SO" );
		// This key contains a comma. Any handling that splits lists of region names on commas
		// would cut it into two strings, and neither would match a key here.
		countries.get("ET").put("Southern Nations, Nationalities and Peoples", "ET_SN" );
		countries.get("ET").put("Tigray", "ET_TI" );

		//build the faroe islands regions
		countries.put("FO", new TreeMap<String, String>() );
		countries.get("FO").put("Norderøerne", "FO_NO" );
		// 'Ø' (U+00D8) sorts above every ASCII letter, so "Østerø" iterates after "Vågø" as the
		// last entry. The cmap key for this code is spelled "FAEROE ISLANDS", so a caller must use
		// that spelling to get "FO" before it can reach this map.
		countries.get("FO").put("Østerø", "FO_OS" );
		countries.get("FO").put("Sandø", "FO_SA" );
		countries.get("FO").put("Strømø", "FO_ST" );
		countries.get("FO").put("Suderø", "FO_SU" );
		countries.get("FO").put("Vågø", "FO_VG" );

		//build the finland regions
		countries.put("FI", new TreeMap<String, String>() );
		// This entry's value is the bare code "AX", the same code cmap gives "ALAND ISLANDS", so
		// rmap maps it back to that name. 'Å' (U+00C5) sorts above all ASCII letters, so "Åland
		// Islands" iterates last, after "Uusimaa".
		countries.get("FI").put("Åland Islands", "AX" );
		countries.get("FI").put("Central Finland", "FI_CF" );
		countries.get("FI").put("Central Ostrobothnia", "FI_CO" );
		countries.get("FI").put("Kainuu", "FI_KA" );
		countries.get("FI").put("Tavastia Proper", "FI_KH" );
		countries.get("FI").put("Kymenlaakso", "FI_KY" );
		countries.get("FI").put("Lapland", "FI_LA" );
		countries.get("FI").put("North Karelia", "FI_NK" );
		countries.get("FI").put("Northern Ostrobothnia", "FI_NO" );
		countries.get("FI").put("Northern Savonia", "FI_NS" );
		countries.get("FI").put("Ostrobothnia", "FI_OS" );
		countries.get("FI").put("Päijät-Häme", "FI_PH" );
		countries.get("FI").put("Satakunta", "FI_SA" );
		countries.get("FI").put("Finland Proper", "FI_SF" );
		countries.get("FI").put("South Karelia", "FI_SK" );
		countries.get("FI").put("Southern Ostrobothnia", "FI_SO" );
		countries.get("FI").put("Southern Savonia", "FI_SS" );
		countries.get("FI").put("Pirkanmaa", "FI_TR" );
		countries.get("FI").put("Uusimaa", "FI_US" );

		//build the france regions
		countries.put("FR", new TreeMap<String, String>() );
		// Suffixes in this block are single letters, and their letter order does not follow name
		// order: the key starting "Basse-Normandie" is "FR_P" while "Bourgogne (Burgundy)" is
		// "FR_D". The code "FR_H" given to "Corse (Corsica)" is used again in the IT map.
		countries.get("FR").put("Alsace", "FR_A" );
		countries.get("FR").put("Aquitaine", "FR_B" );
		countries.get("FR").put("Auvergne", "FR_C" );
		countries.get("FR").put("Basse-Normandie (Upper Normandy)", "FR_P" );
		countries.get("FR").put("Bourgogne (Burgundy)", "FR_D" );
		countries.get("FR").put("Bretagne (Brittany)", "FR_E" );
		countries.get("FR").put("Centre", "FR_F" );
		countries.get("FR").put("Champagne-Ardenne", "FR_G" );
		countries.get("FR").put("Corse (Corsica)", "FR_H" );
		countries.get("FR").put("Franche-Comté", "FR_I" );
		countries.get("FR").put("Haute-Normandie (Lower Normandy)", "FR_Q" );
		countries.get("FR").put("Île-de-France", "FR_J" );
		countries.get("FR").put("Languedoc-Roussillon", "FR_K" );
		countries.get("FR").put("Limousin", "FR_L" );
		countries.get("FR").put("Lorraine", "FR_M" );
		countries.get("FR").put("Midi-Pyrénées", "FR_N" );
		countries.get("FR").put("Nord-Pas-de-Calais", "FR_O" );
		countries.get("FR").put("Pays-de-la-Loire", "FR_R" );
		countries.get("FR").put("Picardie", "FR_S" );
		countries.get("FR").put("Poitou-Charentes", "FR_T" );
		countries.get("FR").put("Provence-Alpes-Côte d'Azur", "FR_U" );
		countries.get("FR").put("Rhône-Alpes", "FR_V" );
		// The value "ES_GI" starts with cmap's code for "SPAIN", so this entry in the FR map holds
		// a Spanish code. In iteration it sits after "Rhône-Alpes" and before "Île-de-France",
		// which comes last because 'Î' (U+00CE) sorts above 'S'.
		countries.get("FR").put("Spain - Girona", "ES_GI" );

		//build the french guiana regions
		countries.put("GF", new TreeMap<String, String>() );
		countries.get("GF").put("Cayenne", "GF_CY" );
		countries.get("GF").put("Saint-Laurent-du-Maron", "GF_SL" );

		//build the georgia regions
		countries.put("GE", new TreeMap<String, String>() );
		countries.get("GE").put("Abkhazia", "GE_AB" );
		countries.get("GE").put("Ajaria", "GE_AJ" );
		countries.get("GE").put("Guria", "GE_GU" );
		countries.get("GE").put("Imereti", "GE_IM" );
		countries.get("GE").put("Kakheti", "GE_KA" );
		countries.get("GE").put("Kvemo Kartli", "GE_KK" );
		countries.get("GE").put("Mtskheta-Mtianeti", "GE_MM" );
		countries.get("GE").put("Racha-Lochkhumi-Kvemo Svaneti", "GE_RK" );
		countries.get("GE").put("Samegrelo-Zemo Svateni", "GE_SZ" );
		countries.get("GE").put("Samtskhe-Javakheti", "GE_SJ" );
		countries.get("GE").put("Shida Kartli", "GE_SD" );
		countries.get("GE").put("Tbilisi", "GE_TB" );

		//build the germany regions
		countries.put("DE", new TreeMap<String, String>() );
		countries.get("DE").put("Baden-Wurttemberg", "DE_BW" );
		// The key includes both the English and the German name. get("Bavaria") and get("Bayern")
		// return null; only "Bavaria (Bayern)" returns "DE_BY". Some keys here have no
		// parenthesised part ("Berlin", "Saarland"), so callers cannot assume either shape.
		countries.get("DE").put("Bavaria (Bayern)", "DE_BY" );
		countries.get("DE").put("Berlin", "DE_BE" );
		countries.get("DE").put("Brandenburg", "DE_BB" );
		countries.get("DE").put("Bremen", "DE_HB" );
		countries.get("DE").put("Hamburg", "DE_HH" );
		countries.get("DE").put("Hesse (Hessen)", "DE_HE" );
		countries.get("DE").put("Mecklenburg-Vorpommern", "DE_MV" );
		countries.get("DE").put("Lower Saxony (Niedersachsen)", "DE_NI" );
		countries.get("DE").put("North Rhine-Westphalia (Nordrhein-Westfalen)", "DE_NW" );
		countries.get("DE").put("Rhineland-Palatinate (Rheinland-Pfalz)", "DE_RP" );
		countries.get("DE").put("Saarland", "DE_SL" );
		countries.get("DE").put("Saxony (Sachsen)", "DE_SN" );
		countries.get("DE").put("Saxony-Anhalt (Sachsen-Anhalt)", "DE_ST" );
		countries.get("DE").put("Schleswig-Holstein", "DE_SH" );
		countries.get("DE").put("Thuringia (Thuringen)", "DE_TH" );

		//build the greece regions
		countries.put("GR", new TreeMap<String, String>() );
		countries.get("GR").put("Dodekanissa", "GR_DO" );
		countries.get("GR").put("Ipiros", "GR_IP" );
		countries.get("GR").put("Kiklades", "GR_KK" );
		countries.get("GR").put("Kriti (Crete)", "GR_KR" );
		countries.get("GR").put("Makedonia", "GR_MK" );
		countries.get("GR").put("Mount Athos", "GR_MA" );
		countries.get("GR").put("Nissia Egeou", "GR_NE" );
		countries.get("GR").put("Nissia Ioniou", "GR_NI" );
		countries.get("GR").put("Peloponissos", "GR_PP" );
		countries.get("GR").put("Thraki", "GR_TH" );
		countries.get("GR").put("Thessalia (Thessaly)", "GR_TS" );
		countries.get("GR").put("Sterea Ellada", "GR_SE" );
		countries.get("GR").put("Skiros", "GR_SK" );

		//build the greenland regions
		countries.put("GL", new TreeMap<String, String>() );
		countries.get("GL").put("Kujalleq", "GL_KU" );
		countries.get("GL").put("Qaasuitsup", "GL_QS" );
		countries.get("GL").put("Qeqqata", "GL_QT" );
		countries.get("GL").put("Sermersooq", "GL_SE" );
		countries.get("GL").put("Northeast Greenland National Park", "GL_UO" );
		countries.get("GL").put("Thule AFB", "GL_TH" );

		//build the guatemala regions
		countries.put("GT", new TreeMap<String, String>() );

		//build the guyana regions
		countries.put("GY", new TreeMap<String, String>() );
		countries.get("GY").put("Barima-Waini", "GY_BA" );
		countries.get("GY").put("Cuyuni-Mazaruni", "GY_CU" );
		countries.get("GY").put("Demerara-Mahaica", "GY_DE" );
		countries.get("GY").put("East Berbice-Corentyne", "GY_EB" );
		countries.get("GY").put("Essequibo Islands-West Demerara", "GY_ES" );
		countries.get("GY").put("Mahaica-Berbice", "GY_MA" );
		countries.get("GY").put("Pomeroon-Supenaam", "GY_PM" );
		countries.get("GY").put("Potaro-Siparuni", "GY_PT" );
		countries.get("GY").put("Upper Demerara-Berbice", "GY_UD" );
		countries.get("GY").put("Upper Takutu-Upper Essequibo", "GY_UT" );

		//build the honduras regions
		countries.put("HN", new TreeMap<String, String>() );
		countries.get("HN").put("Atlántida", "HN_AT" );
		countries.get("HN").put("Choluteca", "HN_CH" );
		countries.get("HN").put("Colón", "HN_CL" );
		countries.get("HN").put("Comayagua", "HN_CM" );
		countries.get("HN").put("Copán", "HN_CP" );
		countries.get("HN").put("Cortés", "HN_CR" );
		countries.get("HN").put("El Paraíso", "HN_EP" );
		countries.get("HN").put("Francisco Morazán", "HN_FM" );
		countries.get("HN").put("Gracias a Dios", "HN_GD" );
		countries.get("HN").put("Intibucá", "HN_IN" );
		countries.get("HN").put("Islas de la Bahía", "HN_IB" );
		countries.get("HN").put("La Paz", "HN_LP" );
		countries.get("HN").put("Lempira", "HN_LE" );
		countries.get("HN").put("Ocotepeque", "HN_OC" );
		countries.get("HN").put("Olancho", "HN_OL" );
		countries.get("HN").put("Santa Bárbara", "HN_SB" );
		countries.get("HN").put("Valle", "HN_VA" );
		countries.get("HN").put("Yoro", "HN_YO" );

		//build the hong kong regions
		countries.put("HK", new TreeMap<String, String>() );
		// This map is reachable both as countries.get("HK") and through the bare value "HK" that
		// the CN map stores for "Hong Kong". Keys such as "Southern", "Eastern" and "North" repeat
		// generic words that other countries' maps use with different codes.
		countries.get("HK").put("Central and Western", "HK_CW" );
		countries.get("HK").put("Eastern", "HK_EA" );
		countries.get("HK").put("Islands", "HK_IS" );
		countries.get("HK").put("Kowloon City", "HK_KC" );
		countries.get("HK").put("Kwai Tsing", "HK_KI" );
		countries.get("HK").put("Kwun Tong", "HK_KU" );
		countries.get("HK").put("North", "HK_NO" );
		countries.get("HK").put("Sai Kung", "HK_SK" );
		countries.get("HK").put("Sham Shui Po", "HK_SS" );
		countries.get("HK").put("Sha Tin", "HK_ST" );
		countries.get("HK").put("Southern", "HK_SO" );
		countries.get("HK").put("Tai Po", "HK_TP" );
		countries.get("HK").put("Tsuen Wan", "HK_TW" );
		countries.get("HK").put("Tuen Mun", "HK_TM" );
		countries.get("HK").put("Wan Chai", "HK_WC" );
		countries.get("HK").put("Wong Tai Sin", "HK_WT" );
		countries.get("HK").put("Yau Tsim Mong", "HK_YT" );
		countries.get("HK").put("Yuen Long", "HK_YL" );

		//build the hungary regions
		countries.put("HU", new TreeMap<String, String>() );
		// Order follows code units, so the B names iterate as "Baranya", "Borsod-Abaúj-Zemplén",
		// "Budapest", "Bács-Kiskun", "Békés", "Békéscsaba". 'á' and 'é' sort above every ASCII
		// letter, and "Békés" precedes "Békéscsaba" because it is the prefix.
		countries.get("HU").put("Bács-Kiskun", "HU_BK" );
		countries.get("HU").put("Baranya", "HU_BA" );
		countries.get("HU").put("Békés", "HU_BE" );
		countries.get("HU").put("Békéscsaba", "HU_BC" );
		countries.get("HU").put("Borsod-Abaúj-Zemplén", "HU_BZ" );
		countries.get("HU").put("Budapest", "HU_BU" );
		countries.get("HU").put("Csongrád", "HU_CS" );
		countries.get("HU").put("Debrecen", "HU_DE" );
		countries.get("HU").put("Dunaújváros", "HU_DU" );
		countries.get("HU").put("Eger", "HU_EG" );
		countries.get("HU").put("Fejér", "HU_FE" );
		countries.get("HU").put("Győr", "HU_GY" );
		countries.get("HU").put("Győr-Moson-Sopron", "HU_GS" );
		countries.get("HU").put("Hajdú-Bihar", "HU_HB" );
		countries.get("HU").put("Heves", "HU_HE" );
		countries.get("HU").put("Hódmezővásárhely", "HU_HV" );
		countries.get("HU").put("Jász-Nagykun-Szolnok", "HU_JN" );
		countries.get("HU").put("Kaposvár", "HU_KV" );
		countries.get("HU").put("Kecskemét", "HU_KM" );
		countries.get("HU").put("Komárom-Esztergom", "HU_KE" );
		countries.get("HU").put("Miskolc", "HU_MI" );
		countries.get("HU").put("Nagykanizsa", "HU_NK" );
		countries.get("HU").put("Nógrád", "HU_NO" );
		countries.get("HU").put("Nyíregyháza", "HU_NY" );
		countries.get("HU").put("Pécs", "HU_PS" );
		countries.get("HU").put("Pest", "HU_PE" );
		countries.get("HU").put("Somogy", "HU_SO" );
		countries.get("HU").put("Sopron", "HU_SN" );
		countries.get("HU").put("Szabolcs-Szatmár-Bereg", "HU_SZ" );
		countries.get("HU").put("Szeged", "HU_SD" );
		countries.get("HU").put("Székesfehérvár", "HU_SF" );
		countries.get("HU").put("Szolnok", "HU_SK" );
		countries.get("HU").put("Szombathely", "HU_SH" );
		countries.get("HU").put("Tatabánya", "HU_TB" );
		countries.get("HU").put("Tolna", "HU_TO" );
		countries.get("HU").put("Vas", "HU_VA" );
		countries.get("HU").put("Veszprém", "HU_VE" );
		// "Veszprém" and "Veszprém (urban)" are two keys, with codes "HU_VE" and "HU_VM". The
		// shorter one is a prefix of the longer and iterates first.
		countries.get("HU").put("Veszprém (urban)", "HU_VM" );
		countries.get("HU").put("Zala", "HU_ZA" );
		countries.get("HU").put("Zalaegerszeg", "HU_ZE" );

		//build the iceland regions
		countries.put("IS", new TreeMap<String, String>() );
		countries.get("IS").put("Austurland (Eastland)", "IS_AL" );
		countries.get("IS").put("Höfuðborgarsvæði (Capital Region)", "IS_HO" );
		countries.get("IS").put("Norðurland eystra (Northland East)", "IS_NE" );
		countries.get("IS").put("Norðurland vestra (Northland West)", "IS_NV" );
		countries.get("IS").put("Suðurland (Southland)", "IS_SL" );
		countries.get("IS").put("Suðurnes (Southern Peninsula)", "IS_SU" );
		countries.get("IS").put("Vestfirðir (Western Fjords)", "IS_VF" );
		countries.get("IS").put("Vesturland (Westland)", "IS_VL" );
		// Entries from here on use a three-part code with "GL" as the middle part ("IS_GL_DR"). No
		// key in this map has the two-part code "IS_GL", so a prefix test on "IS_GL_" selects
		// exactly this group. These entries interleave with the regions in name order; e.g.
		// "Hofsjökull" precedes "Höfuðborgarsvæði (Capital Region)" because 'o' is below 'ö'.
		countries.get("IS").put("Drangajökull", "IS_GL_DR" );
		countries.get("IS").put("Eiríksjökull", "IS_GL_EI" );
		countries.get("IS").put("Eyjafjallajökull", "IS_GL_EY" );
		countries.get("IS").put("Hofsjökull", "IS_GL_HO" );
		countries.get("IS").put("Langjökull", "IS_GL_LA" );
		countries.get("IS").put("Mýrdalsjökull", "IS_GL_MY" );
		// 'Þ' (U+00DE) sorts above every ASCII letter, so "Þrándarjökull" iterates last, after
		// "Vesturland (Westland)".
		countries.get("IS").put("Þrándarjökull", "IS_GL_PR" );
		countries.get("IS").put("Snæfellsjökull", "IS_GL_SN" );
		countries.get("IS").put("Tungnafellsjökull", "IS_GL_TU" );
		countries.get("IS").put("Vatnajökull", "IS_GL_VA" );

		//build the india regions
		countries.put("IN", new TreeMap<String, String>() );
		countries.get("IN").put("Andaman and Nicobar Islands", "IN_AN" );
		countries.get("IN").put("Andhra Pradesh", "IN_AP" );
		countries.get("IN").put("Arunachal Pradesh", "IN_AR" );
		countries.get("IN").put("Assam", "IN_AS" );
		countries.get("IN").put("Bihar", "IN_BR" );
		countries.get("IN").put("Chandigarh", "IN_CH" );
		countries.get("IN").put("Chhattisgarh", "IN_CT" );
		countries.get("IN").put("Dadra and Nagar Haveli", "IN_DN" );
		countries.get("IN").put("Daman and Diu", "IN_DD" );
		countries.get("IN").put("Delhi", "IN_DL" );
		countries.get("IN").put("Goa", "IN_GA" );
		countries.get("IN").put("Gujarat", "IN_GJ" );
		countries.get("IN").put("Haryana", "IN_HR" );
		countries.get("IN").put("Himachal Pradesh", "IN_HP" );
		countries.get("IN").put("Jammu and Kashmir", "IN_JK" );
		countries.get("IN").put("Jharkhand", "IN_JH" );
		countries.get("IN").put("Karnataka", "IN_KA" );
		countries.get("IN").put("Kerala", "IN_KL" );
		countries.get("IN").put("Lakshadweep", "IN_LD" );
		countries.get("IN").put("Madhya Pradesh", "IN_MP" );
		countries.get("IN").put("Maharashtra", "IN_MH" );
		countries.get("IN").put("Manipur", "IN_MN" );
		countries.get("IN").put("Meghalaya", "IN_ML" );
		countries.get("IN").put("Mizoram", "IN_MZ" );
		countries.get("IN").put("Nagaland", "IN_NL" );
		countries.get("IN").put("Orissa", "IN_OR" );
		countries.get("IN").put("Puducherry", "IN_PY" );
		countries.get("IN").put("Punjab", "IN_PB" );
		countries.get("IN").put("Rajasthan", "IN_RJ" );
		countries.get("IN").put("Sikkim", "IN_SK" );
		countries.get("IN").put("Tamil Nadu", "IN_TN" );
		countries.get("IN").put("Tripura", "IN_TR" );
		countries.get("IN").put("Uttarakhand", "IN_UT" );
		// "Uttar Pradesh" iterates before "Uttarakhand" even though it is written after it. After
		// the shared "Uttar", a space is compared with 'a', and the space is smaller.
		countries.get("IN").put("Uttar Pradesh", "IN_UP" );
		countries.get("IN").put("West Bengal", "IN_WB" );

		//build the indonesia regions
		countries.put("ID", new TreeMap<String, String>() );
		countries.get("ID").put("Aceh", "ID_AC" );
		countries.get("ID").put("Bali", "ID_BA" );
		countries.get("ID").put("Bangka-Belitung", "ID_BB" );
		countries.get("ID").put("Banten", "ID_BT" );
		countries.get("ID").put("Bengkulu", "ID_BE" );
		countries.get("ID").put("Gorontalo", "ID_GO" );
		countries.get("ID").put("Jakarta Raya", "ID_JK" );
		countries.get("ID").put("Jambi", "ID_JA" );
		countries.get("ID").put("Jawa Barat", "ID_JR" );
		countries.get("ID").put("Jawa Tengah", "ID_JT" );
		countries.get("ID").put("Jawa Timur", "ID_JI" );
		countries.get("ID").put("Kalimantan Barat", "ID_KB" );
		countries.get("ID").put("Kalimantan Selatan", "ID_KS" );
		countries.get("ID").put("Kalimantan Tengah", "ID_KT" );
		countries.get("ID").put("Kalimantan Timur", "ID_KI" );
		countries.get("ID").put("Kepulauan Riau", "ID_KR" );
		countries.get("ID").put("Lampung", "ID_LA" );
		countries.get("ID").put("Maluku", "ID_MA" );
		countries.get("ID").put("Maluku Utara", "ID_MU" );
		countries.get("ID").put("Nusa Tenggara Barat", "ID_NB" );
		countries.get("ID").put("Nusa Tenggara Timur", "ID_NT" );
		countries.get("ID").put("Papua", "ID_PA" );
		countries.get("ID").put("Papua Barat", "ID_IB" );
		countries.get("ID").put("Riau", "ID_RI" );
		countries.get("ID").put("Sulawesi Barat", "ID_SR" );
		countries.get("ID").put("Sulawesi Selatan", "ID_SE" );
		countries.get("ID").put("Sulawesi Tengah", "ID_ST" );
		countries.get("ID").put("Sulawesi Tenggara", "ID_SG" );
		countries.get("ID").put("Sulawesi Utara", "ID_SW" );
		countries.get("ID").put("Sumatera Barat", "ID_SB" );
		countries.get("ID").put("Sumatera Selatan", "ID_SL" );
		countries.get("ID").put("Sumatera Utara", "ID_SU" );
		countries.get("ID").put("Yogyakarta", "ID_YO" );
		// The last four values point outside this country. "BN" is the outer key for Brunei, whose
		// regions are put above. "MY_SA" and "MY_SK" begin with cmap's code for "MALAYSIA", and
		// "TL" equals the code of "TIMOR-LESTE". The keys "Sabah, MY" and "Sarawak, MY" include
		// the comma and the country code.
		countries.get("ID").put("Brunei Darussalam", "BN" );
		countries.get("ID").put("Sabah, MY", "MY_SA" );
		countries.get("ID").put("Sarawak, MY", "MY_SK" );
		countries.get("ID").put("Timor-Leste", "TL" );

		//build the iran regions
		countries.put("IR", new TreeMap<String, String>() );
		countries.get("IR").put("Ardebil", "IR_AR" );
		countries.get("IR").put("Alborz", "IR_AL" );
		countries.get("IR").put("Bushehr", "IR_BS" );
		countries.get("IR").put("Chahar Mahall and Bakhtiari", "IR_CM" );
		countries.get("IR").put("East Azarbaijan", "IR_EA" );
		countries.get("IR").put("Esfahan", "IR_ES" );
		countries.get("IR").put("Fars", "IR_FA" );
		countries.get("IR").put("Gilan", "IR_GI" );
		countries.get("IR").put("Golestan", "IR_GO" );
		countries.get("IR").put("Hamadan", "IR_HD" );
		countries.get("IR").put("Hormozgan", "IR_HG" );
		countries.get("IR").put("Ilam", "IR_IL" );
		countries.get("IR").put("Kerman", "IR_KE" );
		// "Kerman" precedes "Kermanshah" because it is the prefix. The code of "Kermanshah",
		// "IR_BK", shares no letters with the name, so codes here must be read from the map.
		countries.get("IR").put("Kermanshah", "IR_BK" );
		countries.get("IR").put("Khuzestan", "IR_KZ" );
		countries.get("IR").put("Kohgiluyeh and Buyer Ahmad", "IR_KB" );
		countries.get("IR").put("Kordestan", "IR_KD" );
		countries.get("IR").put("Lorestan", "IR_LO" );
		countries.get("IR").put("Markazi", "IR_MK" );
		countries.get("IR").put("Mazandaran", "IR_MN" );
		countries.get("IR").put("North Khorasan", "IR_KS" );
		countries.get("IR").put("Qazvin", "IR_QZ" );
		countries.get("IR").put("Qom", "IR_QM" );
		countries.get("IR").put("Razavi Khorasan", "IR_KV" );
		countries.get("IR").put("Semnan", "IR_SM" );
		countries.get("IR").put("Sistan and Baluchestan", "IR_SB" );
		countries.get("IR").put("South Khorasan", "IR_KJ" );
		countries.get("IR").put("Tehran", "IR_TH" );
		countries.get("IR").put("West Azarbaijan", "IR_WA" );
		countries.get("IR").put("Yazd", "IR_YA" );
		countries.get("IR").put("Zanjan", "IR_ZA" );

		//build the iraq regions
		countries.put("IQ", new TreeMap<String, String>() );
		countries.get("IQ").put("Al-Anbar", "IQ_AN" );
		countries.get("IQ").put("Al-Basrah", "IQ_BA" );
		countries.get("IQ").put("Al-Muthanna", "IQ_MU" );
		countries.get("IQ").put("Al-Qadisiyah", "IQ_QA" );
		countries.get("IQ").put("An-Najaf", "IQ_NA" );
		countries.get("IQ").put("Arbil", "IQ_AR" );
		countries.get("IQ").put("As-Sulaymaniyah", "IQ_SU" );
		countries.get("IQ").put("At-Ta'mim", "IQ_TS" );
		countries.get("IQ").put("Babil", "IQ_BB" );
		countries.get("IQ").put("Baghdad", "IQ_BG" );
		countries.get("IQ").put("Dahuk", "IQ_DA" );
		countries.get("IQ").put("Dhi Qar", "IQ_DQ" );
		countries.get("IQ").put("Diyala", "IQ_DI" );
		// The trailing apostrophe is part of the key, so get("Karbala") returns null and only
		// "Karbala'" returns "IQ_KA".
		countries.get("IQ").put("Karbala'", "IQ_KA" );
		countries.get("IQ").put("Maysan", "IQ_MA" );
		countries.get("IQ").put("Ninawa", "IQ_NI" );
		countries.get("IQ").put("Salah ad-Din", "IQ_SD" );
		countries.get("IQ").put("Wasit", "IQ_WA" );

		//build the ireland regions
		countries.put("IE", new TreeMap<String, String>() );
		countries.get("IE").put("Carlow", "IE_CW" );
		countries.get("IE").put("Cavan", "IE_CN" );
		countries.get("IE").put("Clare", "IE_CE" );
		countries.get("IE").put("Cork", "IE_CK" );
		countries.get("IE").put("Donegal", "IE_DL" );
		countries.get("IE").put("Dublin", "IE_DN" );
		countries.get("IE").put("South Dublin", "IE_SD" );
		// 'ú' sorts above 'u', so iteration runs "Donegal", "Dublin", "Dún Laoghaire & Rathdown".
		// The ampersand is literal text in the key and has to be escaped if the name is written
		// into HTML.
		countries.get("IE").put("Dún Laoghaire & Rathdown", "IE_LR" );
		countries.get("IE").put("Fingal", "IE_FL" );
		countries.get("IE").put("Galway", "IE_GY" );
		countries.get("IE").put("Kerry", "IE_KY" );
		countries.get("IE").put("Kildare", "IE_KE" );
		countries.get("IE").put("Kilkenny", "IE_KK" );
		countries.get("IE").put("Laois", "IE_LS" );
		countries.get("IE").put("Leitrim", "IE_LM" );
		countries.get("IE").put("Limerick", "IE_LK" );
		countries.get("IE").put("Longford", "IE_LD" );
		countries.get("IE").put("Louth", "IE_LH" );
		countries.get("IE").put("Mayo", "IE_MO" );
		countries.get("IE").put("Meath", "IE_MH" );
		countries.get("IE").put("Monaghan", "IE_MN" );
		countries.get("IE").put("Offaly", "IE_OY" );
		countries.get("IE").put("Roscommon", "IE_RN" );
		countries.get("IE").put("Sligo", "IE_SO" );
		countries.get("IE").put("Tipperary North", "IE_TN" );
		countries.get("IE").put("Tipperary South", "IE_TS" );
		countries.get("IE").put("Waterford", "IE_WD" );
		countries.get("IE").put("Westmeath", "IE_WH" );
		countries.get("IE").put("Wexford", "IE_WX" );
		countries.get("IE").put("Wicklow", "IE_WW" );
		// The value "GB_NI" starts with cmap's code for "UNITED KINGDOM", so this entry in the IE
		// map holds a code outside the "IE_" range.
		countries.get("IE").put("Northern Ireland", "GB_NI" );

		//build the israel regions
		countries.put("IL", new TreeMap<String, String>() );
		countries.get("IL").put("Golan", "IL_GH" );
		countries.get("IL").put("HaDarom", "IL_HD" );
		countries.get("IL").put("Haifa", "IL_HA" );
		countries.get("IL").put("HaMerkaz", "IL_HM" );
		countries.get("IL").put("HaZafon", "IL_HZ" );
		countries.get("IL").put("Jerusalem", "IL_JM" );
		countries.get("IL").put("Tel Aviv", "IL_TA" );
		countries.get("IL").put("Palestinian Territories - West Bank", "PS_WE" );
		countries.get("IL").put("Palestinian Territories - Gaza", "PS_GZ" );

		//build the italy regions
		countries.put("IT", new TreeMap<String, String>() );
		// Codes here use "ITA_" followed by a lowercase name with underscores in place of spaces
		// and hyphens, e.g. "ITA_friuli_venezia_giulia" for "Friuli-Venezia Giulia". Splitting on
		// the underscore gives a varying number of parts, and the prefix is not the outer key
		// "IT".
		countries.get("IT").put("Abruzzo", "ITA_abruzzo" );
		countries.get("IT").put("Aosta Valley", "ITA_aosta_valley" );
		countries.get("IT").put("Apulia", "ITA_apulia" );
		countries.get("IT").put("Basilicata", "ITA_basilicata" );
		countries.get("IT").put("Calabria", "ITA_calabria" );
		countries.get("IT").put("Campania", "ITA_campania" );
		countries.get("IT").put("Emilia-Romagna", "ITA_emilia_romagna" );
		countries.get("IT").put("Friuli-Venezia Giulia", "ITA_friuli_venezia_giulia" );
		countries.get("IT").put("Lazio", "ITA_lazio" );
		countries.get("IT").put("Liguria", "ITA_liguria" );
		countries.get("IT").put("Lombardy", "ITA_lombardy" );
		countries.get("IT").put("Marche", "ITA_marche" );
		countries.get("IT").put("Molise", "ITA_molise" );
		countries.get("IT").put("Piedmont", "ITA_piedmont" );
		countries.get("IT").put("Sardinia", "ITA_sardinia" );
		countries.get("IT").put("Sicily", "ITA_sicily" );
		countries.get("IT").put("Trentino-Alto", "ITA_trentino_alto" );
		countries.get("IT").put("Tuscany", "ITA_tuscany" );
		countries.get("IT").put("Umbria", "ITA_umbria" );
		countries.get("IT").put("Veneto", "ITA_veneto" );
		// The last entries carry codes outside the "ITA_" scheme. "VAT", "SMR" and "MLT" have no
		// underscore, and "MLT" differs from "MT", the cmap code for "MALTA". Neither form can be
		// turned into the other by string rules.
		countries.get("IT").put("Vatican City (Holy See)", "VAT" );
		countries.get("IT").put("San Marino", "SMR" );
		// The value "FR_H" is the same code the FR map gives "Corse (Corsica)". One region code
		// therefore appears under two countries, and a search from code to country can land on
		// either.
		countries.get("IT").put("Corsica (Corse) - France", "FR_H" );
		countries.get("IT").put("Malta", "MLT" );

		//build the jamaica regions
		countries.put("JM", new TreeMap<String, String>() );
		// Seven keys share the "Saint " prefix, so they iterate together, ordered by the following
		// word from "Saint Andrew" to "Saint Thomas". Their suffix letters ("JM_SD", "JM_SN") are
		// not simply the first two letters of that word.
		countries.get("JM").put("Clarendon", "JM_CL" );
		countries.get("JM").put("Hanover", "JM_HA" );
		countries.get("JM").put("Kingston Parish", "JM_KI" );
		countries.get("JM").put("Manchester", "JM_MA" );
		countries.get("JM").put("Portland", "JM_PO" );
		countries.get("JM").put("Saint Andrew", "JM_SD" );
		countries.get("JM").put("Saint Ann", "JM_SN" );
		countries.get("JM").put("Saint Catherine", "JM_SC" );
		countries.get("JM").put("Saint Elizabeth", "JM_SE" );
		countries.get("JM").put("Saint James", "JM_SJ" );
		countries.get("JM").put("Saint Mary", "JM_SM" );
		countries.get("JM").put("Saint Thomas", "JM_ST" );
		countries.get("JM").put("Trelawny", "JM_TR" );
		countries.get("JM").put("Westmoreland", "JM_WE" );

		//build the japan regions
		countries.put("JP", new TreeMap<String, String>() );
		countries.get("JP").put("Aichi", "JP_AI" );
		countries.get("JP").put("Akita", "JP_AK" );
		countries.get("JP").put("Aomori", "JP_AO" );
		countries.get("JP").put("Chiba", "JP_CH" );
		countries.get("JP").put("Ehime", "JP_EH" );
		countries.get("JP").put("Fukui", "JP_FI" );
		countries.get("JP").put("Fukuoka", "JP_FO" );
		countries.get("JP").put("Fukushima", "JP_FS" );
		countries.get("JP").put("Gifu", "JP_GF" );
		countries.get("JP").put("Gunma", "JP_GM" );
		countries.get("JP").put("Hiroshima", "JP_HS" );
		// "Hokkaidō" and "Hyōgo" keep their macrons, so get("Hokkaido") returns null. Comparing
		// second letters, the H names iterate "Hiroshima", "Hokkaidō", "Hyōgo".
		countries.get("JP").put("Hokkaidō", "JP_HK" );
		countries.get("JP").put("Hyōgo", "JP_HG" );
		countries.get("JP").put("Ibaraki", "JP_IB" );
		countries.get("JP").put("Ishikawa", "JP_IS" );
		countries.get("JP").put("Iwate", "JP_IW" );
		countries.get("JP").put("Kagawa", "JP_KG" );
		countries.get("JP").put("Kagoshima", "JP_KS" );
		countries.get("JP").put("Kanagawa", "JP_KN" );
		countries.get("JP").put("Kochi", "JP_KC" );
		countries.get("JP").put("Kumamoto", "JP_KM" );
		countries.get("JP").put("Kyoto", "JP_KY" );
		countries.get("JP").put("Mie", "JP_ME" );
		countries.get("JP").put("Miyagi", "JP_MG" );
		countries.get("JP").put("Miyazaki", "JP_MZ" );
		countries.get("JP").put("Nagano", "JP_NN" );
		countries.get("JP").put("Nagasaki", "JP_NS" );
		countries.get("JP").put("Nara", "JP_NR" );
		countries.get("JP").put("Niigata", "JP_NI" );
		countries.get("JP").put("Oita", "JP_OT" );
		countries.get("JP").put("Okayama", "JP_OY" );
		countries.get("JP").put("Okinawa", "JP_ON" );
		countries.get("JP").put("Osaka", "JP_OS" );
		countries.get("JP").put("Saga", "JP_SG" );
		countries.get("JP").put("Saitama", "JP_ST" );
		countries.get("JP").put("Shiga", "JP_SH" );
		countries.get("JP").put("Shimane", "JP_SM" );
		countries.get("JP").put("Shizuoka", "JP_SZ" );
		countries.get("JP").put("Tochigi", "JP_TC" );
		countries.get("JP").put("Tokushima", "JP_TS" );
		countries.get("JP").put("Tokyo", "JP_TK" );
		countries.get("JP").put("Tottori", "JP_TT" );
		countries.get("JP").put("Toyama", "JP_TY" );
		countries.get("JP").put("Wakayama", "JP_WK" );
		countries.get("JP").put("Yamagata", "JP_YT" );
		countries.get("JP").put("Yamaguchi", "JP_YC" );
		countries.get("JP").put("Yamanashi", "JP_YN" );

		//build the japan regions
		countries.put("JP", new TreeMap<String, String>() );
		countries.get("JP").put("Aichi", "JP_AI" );
		countries.get("JP").put("Akita", "JP_AK" );
		countries.get("JP").put("Aomori", "JP_AO" );
		countries.get("JP").put("Chiba", "JP_CH" );
		countries.get("JP").put("Ehime", "JP_EH" );
		countries.get("JP").put("Fukui", "JP_FI" );
		countries.get("JP").put("Fukuoka", "JP_FO" );
		countries.get("JP").put("Fukushima", "JP_FS" );
		countries.get("JP").put("Gifu", "JP_GF" );
		countries.get("JP").put("Gunma", "JP_GM" );
		countries.get("JP").put("Hiroshima", "JP_HS" );
		countries.get("JP").put("Hokkaidō", "JP_HK" );
		countries.get("JP").put("Hyōgo", "JP_HG" );
		countries.get("JP").put("Ibaraki", "JP_IB" );
		countries.get("JP").put("Ishikawa", "JP_IS" );
		countries.get("JP").put("Iwate", "JP_IW" );
		countries.get("JP").put("Kagawa", "JP_KG" );
		countries.get("JP").put("Kagoshima", "JP_KS" );
		countries.get("JP").put("Kanagawa", "JP_KN" );
		countries.get("JP").put("Kochi", "JP_KC" );
		countries.get("JP").put("Kumamoto", "JP_KM" );
		countries.get("JP").put("Kyoto", "JP_KY" );
		countries.get("JP").put("Mie", "JP_ME" );
		countries.get("JP").put("Miyagi", "JP_MG" );
		countries.get("JP").put("Miyazaki", "JP_MZ" );
		countries.get("JP").put("Nagano", "JP_NN" );
		countries.get("JP").put("Nagasaki", "JP_NS" );
		countries.get("JP").put("Nara", "JP_NR" );
		countries.get("JP").put("Niigata", "JP_NI" );
		countries.get("JP").put("Oita", "JP_OT" );
		countries.get("JP").put("Okayama", "JP_OY" );
		countries.get("JP").put("Okinawa", "JP_ON" );
		countries.get("JP").put("Osaka", "JP_OS" );
		countries.get("JP").put("Saga", "JP_SG" );
		countries.get("JP").put("Saitama", "JP_ST" );
		countries.get("JP").put("Shiga", "JP_SH" );
		countries.get("JP").put("Shimane", "JP_SM" );
		countries.get("JP").put("Shizuoka", "JP_SZ" );
		countries.get("JP").put("Tochigi", "JP_TC" );
		countries.get("JP").put("Tokushima", "JP_TS" );
		countries.get("JP").put("Tokyo", "JP_TK" );
		countries.get("JP").put("Tottori", "JP_TT" );
		countries.get("JP").put("Toyama", "JP_TY" );
		countries.get("JP").put("Wakayama", "JP_WK" );
		countries.get("JP").put("Yamagata", "JP_YT" );
		countries.get("JP").put("Yamaguchi", "JP_YC" );
		countries.get("JP").put("Yamanashi", "JP_YN" );

		//build the jordan regions
		countries.put("JO", new TreeMap<String, String>() );
		// The keys are written in no particular order but iterate from "Ajlun", "Amman", "Aqaba"
		// to "Zarqa". "Ma`an" contains a backtick (U+0060), which sorts below the lowercase
		// letters, so it iterates before "Madaba" and "Mafraq".
		countries.get("JO").put("Balqa", "JO_BA" );
		countries.get("JO").put("Mafraq", "JO_MA" );
		countries.get("JO").put("Madaba", "JO_MD" );
		countries.get("JO").put("Irbid", "JO_IR" );
		countries.get("JO").put("Amman", "JO_AM" );
		countries.get("JO").put("Aqaba", "JO_AQ" );
		countries.get("JO").put("Ajlun", "JO_AJ" );
		countries.get("JO").put("Jarash", "JO_JA" );
		countries.get("JO").put("Zarqa", "JO_AZ" );
		countries.get("JO").put("Karak", "JO_KA" );
		countries.get("JO").put("Ma`an", "JO_MN" );
		countries.get("JO").put("Tafilah", "JO_AT" );

		//build the kazakhstan regions
		countries.put("KZ", new TreeMap<String, String>() );
		countries.get("KZ").put("Almaty", "KZ_AA" );
		countries.get("KZ").put("Aqmola", "KZ_AM" );
		countries.get("KZ").put("Aqtöbe", "KZ_AT" );
		countries.get("KZ").put("Atyrau", "KZ_AR" );
		countries.get("KZ").put("East Kazakhstan", "KZ_EK" );
		countries.get("KZ").put("Mangghystau", "KZ_MG" );
		countries.get("KZ").put("North Kazakhstan", "KZ_NK" );
		countries.get("KZ").put("Pavlodar", "KZ_PA" );
		countries.get("KZ").put("Qaraghandy", "KZ_QG" );
		countries.get("KZ").put("Qostanay", "KZ_QS" );
		countries.get("KZ").put("Qyzylorda", "KZ_QO" );
		countries.get("KZ").put("South Kazakhstan", "KZ_SK" );
		countries.get("KZ").put("West Kazakhstan", "KZ_WK" );
		countries.get("KZ").put("Zhambyl", "KZ_ZM" );
		// "Aral Sea" gets a three-letter suffix, "KZ_ARS", while "Atyrau" has "KZ_AR". Since
		// "KZ_AR" is a prefix of "KZ_ARS", a bare prefix test on codes would match both.
		countries.get("KZ").put("Aral Sea", "KZ_ARS" );

		//build the kenya regions
		countries.put("KE", new TreeMap<String, String>() );
		// Kenya reuses generic keys such as "Central", "Eastern" and "Western". "Central" here
		// returns "KE_CE", while the same key returns "BH_CE" under BH and "BW_CE" under BW.
		countries.get("KE").put("Central", "KE_CE" );
		countries.get("KE").put("Coast", "KE_CO" );
		countries.get("KE").put("Eastern", "KE_EA" );
		countries.get("KE").put("Nairobi Area", "KE_NA" );
		countries.get("KE").put("North-Eastern", "KE_NE" );
		countries.get("KE").put("Nyanza", "KE_NY" );
		countries.get("KE").put("Rift Valley", "KE_RV" );
		countries.get("KE").put("Western", "KE_WE" );

		//build the kosovo regions
		countries.put("KV", new TreeMap<String, String>() );
		// The outer key is "KV", matching cmap's code for "KOSOVO", but every region code here
		// starts with "KO_", so the country cannot be recovered from a region code's prefix. 'Đ'
		// (U+0110) makes "Đakovica (Đakovički okrug)" iterate last.
		countries.get("KV").put("Đakovica (Đakovički okrug)", "KO_DA" );
		countries.get("KV").put("Gnjilane (Gnjilanski okrug)", "KO_GN" );
		countries.get("KV").put("Kosovska Mitrovica (Kosovskomitrovački okrug)", "KO_KM" );
		countries.get("KV").put("Peć (Pećki okrug)", "KO_PE" );
		countries.get("KV").put("Pristina (Prištinski okrug)", "KO_PR" );
		countries.get("KV").put("Prizren (Prizrenski okrug)", "KO_PZ" );
		countries.get("KV").put("Uroševac (Uroševački okrug)", "KO_UR" );

		//build the kuwait regions
		countries.put("KW", new TreeMap<String, String>() );
		// The keys iterate as "Al Ahmadi", "Al Farwaniyah", "Al Jahrah", "Al Kuwayt", "Hawalli",
		// "Mubarak Al-Kabeer", regardless of the written order.
		countries.get("KW").put("Al Jahrah", "KW_JA" );
		countries.get("KW").put("Al Kuwayt", "KW_KU" );
		countries.get("KW").put("Hawalli", "KW_HW" );
		countries.get("KW").put("Al Farwaniyah", "KW_FA" );
		countries.get("KW").put("Al Ahmadi", "KW_AH" );
		countries.get("KW").put("Mubarak Al-Kabeer", "KW_MU" );

		//build the kyrgyzstan regions
		countries.put("KG", new TreeMap<String, String>() );
		countries.get("KG").put("Batken", "KG_BA" );
		countries.get("KG").put("Chüy", "KG_CU" );
		countries.get("KG").put("Jalal-Abad", "KG_DA" );
		countries.get("KG").put("Naryn", "KG_NA" );
		countries.get("KG").put("Osh", "KG_OS" );
		countries.get("KG").put("Talas", "KG_TL" );
		countries.get("KG").put("Ysyk-Köl", "KG_YK" );
		// The lake and reservoir entries extend another key's code with a third part. "KG_YK_YKL"
		// begins with "KG_YK" for "Ysyk-Köl", "KG_NA_SKL" with "KG_NA" for "Naryn", and
		// "KG_DA_TKR" with "KG_DA" for "Jalal-Abad". "Ysyk-Köl" iterates just before "Ysyk-Köl
		// Lake" because it is the prefix.
		countries.get("KG").put("Ysyk-Köl Lake", "KG_YK_YKL" );
		countries.get("KG").put("Song-Köl Lake", "KG_NA_SKL" );
		countries.get("KG").put("Chatyr-Köl Lake", "KG_NA_CKL" );
		countries.get("KG").put("Toktogul Reservoir", "KG_DA_TKR" );

		//build the lao people's democratic republic regions
		countries.put("LA", new TreeMap<String, String>() );
		countries.get("LA").put("Attapu", "LA_AT" );
		countries.get("LA").put("Bokeo", "LA_BK" );
		countries.get("LA").put("Bolikhamxai", "LA_BL" );
		countries.get("LA").put("Champasak", "LA_CH" );
		countries.get("LA").put("Houaphan", "LA_HO" );
		countries.get("LA").put("Khammouan", "LA_KH" );
		countries.get("LA").put("Louang Namtha", "LA_LM" );
		countries.get("LA").put("Louangphrabang", "LA_LP" );
		countries.get("LA").put("Oudômxai", "LA_OU" );
		countries.get("LA").put("Phôngsali", "LA_PH" );
		countries.get("LA").put("Saravan", "LA_SL" );
		countries.get("LA").put("Savannakhét", "LA_SV" );
		countries.get("LA").put("Vientiane", "LA_VI" );
		// "Vientiane" precedes "Vientiane prefecture" because it is the prefix. The X names
		// iterate "Xaignabouri", "Xiangkhoang", "Xékong", since 'é' sorts above 'i'.
		countries.get("LA").put("Vientiane prefecture", "LA_VT" );
		countries.get("LA").put("Xaignabouri", "LA_XA" );
		countries.get("LA").put("Xékong", "LA_XE" );
		countries.get("LA").put("Xiangkhoang", "LA_XI" );

		//build the latvia regions
		countries.put("LV", new TreeMap<String, String>() );
		countries.get("LV").put("Aizkraukle", "LV_AI" );
		countries.get("LV").put("Alūksne", "LV_AL" );
		countries.get("LV").put("Balvi", "LV_BL" );
		countries.get("LV").put("Bauska", "LV_BU" );
		countries.get("LV").put("Cēsis", "LV_CE" );
		countries.get("LV").put("Daugavpils", "LV_DG" );
		countries.get("LV").put("Dobele", "LV_DO" );
		countries.get("LV").put("Gulbene", "LV_GU" );
		countries.get("LV").put("Jēkabpils", "LV_JK" );
		countries.get("LV").put("Jelgava", "LV_JG" );
		countries.get("LV").put("Krāslava", "LV_KR" );
		countries.get("LV").put("Kuldīga", "LV_KU" );
		countries.get("LV").put("Liepāja", "LV_LP" );
		countries.get("LV").put("Limbaži", "LV_LM" );
		countries.get("LV").put("Ludza", "LV_LU" );
		countries.get("LV").put("Madona", "LV_MA" );
		countries.get("LV").put("Ogre", "LV_OG" );
		countries.get("LV").put("Preili", "LV_PR" );
		countries.get("LV").put("Rēzekne", "LV_RZ" );
		countries.get("LV").put("Riga", "LV_RG" );
		countries.get("LV").put("Saldus", "LV_SA" );
		countries.get("LV").put("Talsi", "LV_TA" );
		countries.get("LV").put("Tukum", "LV_TU" );
		countries.get("LV").put("Valka", "LV_VK" );
		countries.get("LV").put("Valmiera", "LV_VM" );
		countries.get("LV").put("Ventspils", "LV_VN" );

		//build the lebanon regions
		countries.put("LB", new TreeMap<String, String>() );
		countries.get("LB").put("An Nabaţīyah", "LB_NA" );
		countries.get("LB").put("Beirut", "LB_BA" );
		countries.get("LB").put("Beqaa", "LB_BQ" );
		// Codes here do not mirror the English names: "Mount Lebanon" is "LB_JL" and "South
		// Lebanon" is "LB_JA". "An Nabaţīyah" iterates first, ahead of "Beirut", on its leading
		// 'A'.
		countries.get("LB").put("Mount Lebanon", "LB_JL" );
		countries.get("LB").put("North Lebanon", "LB_NL" );
		countries.get("LB").put("South Lebanon", "LB_JA" );

		//build the lesotho regions
		countries.put("LS", new TreeMap<String, String>() );
		countries.get("LS").put("Berea", "LS_BE" );
		countries.get("LS").put("Butha-Buthe", "LS_BB" );
		countries.get("LS").put("Leribe", "LS_LE" );
		countries.get("LS").put("Mafeteng", "LS_MF" );
		countries.get("LS").put("Maseru", "LS_MS" );
		// The apostrophes in "Mohale's Hoek" and "Qacha's Nek" are part of the keys and must be
		// passed exactly.
		countries.get("LS").put("Mohale's Hoek", "LS_MH" );
		countries.get("LS").put("Mokhotlong", "LS_MK" );
		countries.get("LS").put("Qacha's Nek", "LS_QN" );
		countries.get("LS").put("Quthing", "LS_QT" );
		countries.get("LS").put("Thaba-Tseka", "LS_TT" );

		//build the liberia regions
		countries.put("LR", new TreeMap<String, String>() );
		countries.get("LR").put("Bomi", "LR_BM" );
		countries.get("LR").put("Bong", "LR_BG" );
		countries.get("LR").put("Gbarpolu", "LR_GP" );
		countries.get("LR").put("Grand Bassa", "LR_GB" );
		countries.get("LR").put("Grand Cape Mount", "LR_CM" );
		countries.get("LR").put("Grand Gedeh", "LR_GD" );
		countries.get("LR").put("Grand Kru", "LR_GK" );
		countries.get("LR").put("Lofa", "LR_LF" );
		countries.get("LR").put("Margibi", "LR_MG" );
		countries.get("LR").put("Maryland", "LR_MY" );
		countries.get("LR").put("Montserrado", "LR_MO" );
		countries.get("LR").put("Rivercess", "LR_RI" );
		// "River Gee" iterates before "Rivercess" even though it is written after it. After
		// "River", a space is compared with 'c' and sorts lower.
		countries.get("LR").put("River Gee", "LR_RG" );
		countries.get("LR").put("Sinoe", "LR_SI" );

		//build the libya regions
		countries.put("LY", new TreeMap<String, String>() );
		countries.get("LY").put("Al Butnan", "LY_BN" );
		countries.get("LY").put("Al Jabal al Akhdar", "LY_JK" );
		countries.get("LY").put("Al Jabal al Gharbi", "LY_JG" );
		countries.get("LY").put("Al Jifarah", "LY_JR" );
		countries.get("LY").put("Al Jufrah", "LY_JF" );
		countries.get("LY").put("Al Kufrah", "LY_KU" );
		countries.get("LY").put("Al Marj", "LY_MA" );
		countries.get("LY").put("Al Marqab", "LY_MR" );
		countries.get("LY").put("Al Wahat", "LY_AW" );
		countries.get("LY").put("An Nuqat al Khams", "LY_NK" );
		countries.get("LY").put("Az Zawiyah", "LY_ZW" );
		countries.get("LY").put("Benghazi", "LY_BG" );
		countries.get("LY").put("Darnah", "LY_DA" );
		countries.get("LY").put("Ghat", "LY_GH" );
		countries.get("LY").put("Misratah", "LY_MS" );
		countries.get("LY").put("Murzuq", "LY_MU" );
		countries.get("LY").put("Nalut", "LY_NT" );
		countries.get("LY").put("Sabha", "LY_SA" );
		countries.get("LY").put("Surt", "LY_ST" );
		countries.get("LY").put("Tripoli", "LY_TR" );
		countries.get("LY").put("Wadi al Hayat", "LY_WH" );
		// The last put made by initialize1. Its trailing apostrophe is part of the key, as with
		// "Karbala'" in the IQ map. Once this put returns, initialize1 ends and the static
		// initializer calls initialize2.
		countries.get("LY").put("Wadi ash Shati'", "LY_WS" );

	}
	/**
	 * Builds every inner map with the same two-step pattern: put a new empty TreeMap under the
	 * country key, then call countries.get on that key once per entry. Swapping the steps would
	 * make the first get return null and throw NullPointerException. A second put of a country key
	 * replaces its inner map with an empty one, which drops the entries added before it. A second
	 * put of a name inside one inner map keeps only the value of the last put. Running the method
	 * again builds new inner maps, so a map a caller fetched earlier through getStateMap stays the
	 * old object and no longer matches the outer table.
	 */
	private static void initialize2() {
	    // Inner keys sort by code unit, not by the alphabet. Letters such as Š sit above every
	    // ASCII letter. So this map iterates Alytus, Kaunas, Klaipėda, Marijampolė, Panevėžys,
	    // Tauragė, Telšiai, Utena, Vilnius and then Šiauliai, even though Šiauliai is added sixth.
	    countries.put("LT", new TreeMap <String, String>());
		// Values in this block have the form country key, underscore, two-letter suffix. Splitting
		// "LT_AL" on "_" gives two parts, "LT" and "AL". Later blocks break this shape, so code
		// that reads values must not assume exactly two parts or a two-letter suffix.
		countries.get("LT").put("Alytus", "LT_AL");
		countries.get("LT").put("Kaunas", "LT_KU");
		countries.get("LT").put("Klaipėda", "LT_KL");
		countries.get("LT").put("Marijampolė", "LT_MR");
		countries.get("LT").put("Panevėžys", "LT_PN");
		countries.get("LT").put("Šiauliai", "LT_SA");
		countries.get("LT").put("Tauragė", "LT_TA");
		countries.get("LT").put("Telšiai", "LT_TE");
		countries.get("LT").put("Utena", "LT_UT");
		countries.get("LT").put("Vilnius", "LT_VL");
		// Holds only three entries. Their insertion order already matches the sorted order, so
		// iterating gives Diekirch, Grevenmacher, Luxembourg. The suffixes here are a single
		// letter, "LU_D" for example, which is shorter than the two letters most other blocks use.
		countries.put("LU", new TreeMap <String, String>());
		countries.get("LU").put("Diekirch", "LU_D");
		countries.get("LU").put("Grevenmacher", "LU_G");
		countries.get("LU").put("Luxembourg", "LU_L");
		// Several names begin with letters above ASCII, so they iterate at the end in code-unit
		// order: after Zrnovci come Čair, Čaška, Češinovo-Obleševo, Čučer Sandevo, then Štip, Šuto
		// Orizari, then Želino. "Centar Župa" follows "Centar" directly, because a key that is a
		// prefix of another sorts first.
		countries.put("MK", new TreeMap <String, String>());
		countries.get("MK").put("Aerodrom", "MK_AD");
		countries.get("MK").put("Aračinovo", "MK_AR");
		countries.get("MK").put("Berovo", "MK_BR");
		// The suffix is not always formed from the name's leading letters. Bitola maps to "MK_TL"
		// and Dojran to "MK_SD". A code cannot be derived from its name, and it has to be read
		// from this table.
		countries.get("MK").put("Bitola", "MK_TL");
		countries.get("MK").put("Bogdanci", "MK_BG");
		countries.get("MK").put("Bogovinje", "MK_VJ");
		countries.get("MK").put("Bosilovo", "MK_BS");
		countries.get("MK").put("Brvenica", "MK_BN");
		countries.get("MK").put("Butel", "MK_BU");
		countries.get("MK").put("Centar", "MK_CE");
		countries.get("MK").put("Centar Župa", "MK_CZ");
		countries.get("MK").put("Čair", "MK_CI");
		countries.get("MK").put("Čaška", "MK_CA");
		countries.get("MK").put("Češinovo-Obleševo", "MK_CH");
		countries.get("MK").put("Čučer Sandevo", "MK_CS");
		countries.get("MK").put("Debar", "MK_DB");
		countries.get("MK").put("Debartsa", "MK_DA");
		countries.get("MK").put("Delčevo", "MK_DL");
		countries.get("MK").put("Demir Hisar", "MK_DM");
		countries.get("MK").put("Demir Kapija", "MK_DK");
		countries.get("MK").put("Dojran", "MK_SD");
		countries.get("MK").put("Dolneni", "MK_DE");
		countries.get("MK").put("Drugovo", "MK_DR");
		countries.get("MK").put("Gazi Baba", "MK_GB");
		countries.get("MK").put("Gevgelija", "MK_GV");
		countries.get("MK").put("Gjorče Petrov", "MK_GP");
		countries.get("MK").put("Gostivar", "MK_GT");
		countries.get("MK").put("Gradsko", "MK_GR");
		countries.get("MK").put("Ilinden", "MK_IL");
		countries.get("MK").put("Jegunovtse", "MK_JG");
		countries.get("MK").put("Karbinci", "MK_KB");
		countries.get("MK").put("Karpoš", "MK_KX");
		countries.get("MK").put("Kavadartsi", "MK_AV");
		countries.get("MK").put("Kičevo", "MK_KH");
		countries.get("MK").put("Kisela Voda", "MK_VD");
		countries.get("MK").put("Kočani", "MK_OC");
		countries.get("MK").put("Konče", "MK_KN");
		countries.get("MK").put("Kratovo", "MK_KY");
		countries.get("MK").put("Kriva Palanka", "MK_KZ");
		countries.get("MK").put("Krivogaštani", "MK_KG");
		countries.get("MK").put("Kruševo", "MK_KS");
		countries.get("MK").put("Kumanovo", "MK_UM");
		countries.get("MK").put("Lipkovo", "MK_LI");
		countries.get("MK").put("Lozovo", "MK_LO");
		countries.get("MK").put("Makedonska Kamenica", "MK_MK");
		countries.get("MK").put("Makedonski Brod", "MK_MD");
		countries.get("MK").put("Mavrovo and Rostuša", "MK_MR");
		countries.get("MK").put("Mogila", "MK_MG");
		countries.get("MK").put("Negotino", "MK_NG");
		countries.get("MK").put("Novatsi", "MK_NV");
		countries.get("MK").put("Novo Selo", "MK_NS");
		countries.get("MK").put("Ohrid", "MK_OD");
		countries.get("MK").put("Oslomej", "MK_OS");
		countries.get("MK").put("Pehčevo", "MK_PH");
		countries.get("MK").put("Petrovec", "MK_PE");
		countries.get("MK").put("Plasnica", "MK_PN");
		countries.get("MK").put("Prilep", "MK_PP");
		countries.get("MK").put("Probištip", "MK_PT");
		countries.get("MK").put("Radoviš", "MK_RV");
		countries.get("MK").put("Rankovce", "MK_RN");
		countries.get("MK").put("Resen", "MK_RE");
		countries.get("MK").put("Rosoman", "MK_RM");
		countries.get("MK").put("Saraj", "MK_AJ");
		countries.get("MK").put("Štip", "MK_ST");
		countries.get("MK").put("Šuto Orizari", "MK_SO");
		countries.get("MK").put("Sopište", "MK_SS");
		countries.get("MK").put("Staro Nagoričane", "MK_NA");
		countries.get("MK").put("Struga", "MK_UG");
		countries.get("MK").put("Strumitsa", "MK_RU");
		countries.get("MK").put("Studeničani", "MK_SU");
		countries.get("MK").put("Sveti Nikole", "MK_SL");
		countries.get("MK").put("Tearce", "MK_TR");
		countries.get("MK").put("Tetovo", "MK_ET");
		countries.get("MK").put("Valandovo", "MK_VA");
		countries.get("MK").put("Vasilevo", "MK_VL");
		countries.get("MK").put("Veles", "MK_VE");
		countries.get("MK").put("Vevčani", "MK_VV");
		countries.get("MK").put("Vinitsa", "MK_NI");
		countries.get("MK").put("Vraneštica", "MK_VC");
		countries.get("MK").put("Vrapčište", "MK_VH");
		countries.get("MK").put("Zajas", "MK_ZA");
		countries.get("MK").put("Zelenikovo", "MK_ZK");
		countries.get("MK").put("Želino", "MK_ZE");
		countries.get("MK").put("Zrnovci", "MK_ZR");
		// Three-letter suffix. Taking the text after the first underscore of "MK_LOD" yields
		// "LOD", while cutting a fixed two characters would yield "LO". Code that reads values
		// must use the delimiter, not a fixed width.
		countries.get("MK").put("Lake Ohrid", "MK_LOD");
		countries.get("MK").put("Lake Dojran", "MK_LSD");
		// Values here have three underscore-separated parts. Splitting "MG_TM_AO" gives "MG",
		// "TM", "AO". The middle part repeats across entries: "TM" appears for Alaotra Mangoro,
		// Analanjirofo and Atsinanana. So a prefix test such as startsWith("MG_TM_") selects that
		// subset of names.
		countries.put("MG", new TreeMap <String, String>());
		countries.get("MG").put("Alaotra Mangoro", "MG_TM_AO");
		countries.get("MG").put("Amoron'i Mania", "MG_FI_AM");
		countries.get("MG").put("Analamanga", "MG_AV_AG");
		countries.get("MG").put("Analanjirofo", "MG_TM_AN");
		countries.get("MG").put("Androy", "MG_TL_AD");
		countries.get("MG").put("Anosy", "MG_TL_AY");
		countries.get("MG").put("Atsimo-Andrefana", "MG_TL_AF");
		countries.get("MG").put("Atsimo-Atsinanana", "MG_FI_AA");
		countries.get("MG").put("Atsinanana", "MG_TM_AI");
		countries.get("MG").put("Betsiboka", "MG_MA_BE");
		countries.get("MG").put("Boeny", "MG_MA_BO");
		countries.get("MG").put("Bongolava", "MG_AV_BO");
		countries.get("MG").put("Diana", "MG_AS_DI");
		countries.get("MG").put("Haute Matsiatra", "MG_FI_HM");
		countries.get("MG").put("Ihorombe", "MG_FI_HO");
		countries.get("MG").put("Itasy", "MG_AV_IT");
		countries.get("MG").put("Melaky", "MG_MA_ME");
		countries.get("MG").put("Menabe", "MG_TL_ME");
		countries.get("MG").put("Sava", "MG_AS_SV");
		countries.get("MG").put("Sofia", "MG_MA_SF");
		countries.get("MG").put("Vakinankaratra", "MG_AV_VA");
		countries.get("MG").put("Vatovavy Fitovinany", "MG_FI_VF");
		// Names that share a prefix sort by the first character that differs. "Nkhata Bay" comes
		// before "Nkhotakota" because 'a' is below 'o', and "Mchinji" comes before "Mulanje"
		// because 'c' is below 'u'.
		countries.put("MW", new TreeMap <String, String>());
		countries.get("MW").put("Balaka", "MW_BA");
		countries.get("MW").put("Blantyre", "MW_BL");
		countries.get("MW").put("Chikwawa", "MW_CK");
		countries.get("MW").put("Chiradzulu", "MW_CR");
		countries.get("MW").put("Chitipa", "MW_CT");
		countries.get("MW").put("Dedza", "MW_DE");
		countries.get("MW").put("Dowa", "MW_DO");
		countries.get("MW").put("Karonga", "MW_KR");
		countries.get("MW").put("Kasungu", "MW_KS");
		countries.get("MW").put("Likoma", "MW_LK");
		countries.get("MW").put("Lilongwe", "MW_LI");
		countries.get("MW").put("Machinga", "MW_MA");
		countries.get("MW").put("Mangochi", "MW_MG");
		countries.get("MW").put("Mchinji", "MW_MC");
		countries.get("MW").put("Mulanje", "MW_MJ");
		countries.get("MW").put("Mwanza", "MW_MN");
		countries.get("MW").put("Mzimba", "MW_MZ");
		countries.get("MW").put("Neno", "MW_NN");
		countries.get("MW").put("Nkhata Bay", "MW_NA");
		countries.get("MW").put("Nkhotakota", "MW_NK");
		countries.get("MW").put("Nsanje", "MW_NS");
		countries.get("MW").put("Ntcheu", "MW_NU");
		countries.get("MW").put("Ntchisi", "MW_NI");
		countries.get("MW").put("Phalombe", "MW_PH");
		countries.get("MW").put("Rumphi", "MW_RU");
		countries.get("MW").put("Salima", "MW_SA");
		countries.get("MW").put("Thyolo", "MW_TH");
		countries.get("MW").put("Zomba", "MW_ZO");
		countries.get("MW").put("Lake Malawi", "MW_LKM");
		countries.get("MW").put("Lake Malawi - Mozambique", "MZ_LKM");
		// Plain two-part values until the last entry, which stores a bare two-letter string with
		// no underscore.
		countries.put("MY", new TreeMap <String, String>());
		countries.get("MY").put("Johor", "MY_JH");
		countries.get("MY").put("Kedah", "MY_KH");
		countries.get("MY").put("Kelantan", "MY_KN");
		countries.get("MY").put("Labuan", "MY_LA");
		countries.get("MY").put("Melaka", "MY_ME");
		countries.get("MY").put("Negeri Sembilan", "MY_NS");
		countries.get("MY").put("Pahang", "MY_PH");
		countries.get("MY").put("Perak", "MY_PK");
		countries.get("MY").put("Perlis", "MY_PL");
		countries.get("MY").put("Pulau Pinang", "MY_PG");
		countries.get("MY").put("Sabah", "MY_SA");
		countries.get("MY").put("Sarawak", "MY_SK");
		countries.get("MY").put("Selangor", "MY_SL");
		countries.get("MY").put("Terengganu", "MY_TE");
		// Here the value's leading letters differ from the country key the entry sits under.
		// Splitting "BN" on "_" yields a single part. Code must not assume that a value begins
		// with the key of its enclosing map, or that it holds an underscore at all.
		countries.get("MY").put("Brunei Darussalam", "BN");
		// Shows how a space orders against letters. "South Eastern Region" compares ' ' (0x20)
		// with 'e' at its sixth character against "Southern Region", and since the space is lower
		// it iterates first. The full order is Central, Gozo, Northern, South Eastern, Southern.
		countries.put("MT", new TreeMap <String, String>());
		countries.get("MT").put("Central Region", "MT_CE");
		countries.get("MT").put("Gozo Region", "MT_GO");
		countries.get("MT").put("Northern Region", "MT_NO");
		countries.get("MT").put("South Eastern Region", "MT_SE");
		countries.get("MT").put("Southern Region", "MT_SO");
		// Accented letters compare above all unaccented lowercase ones. 'é' (U+00E9) is above both
		// 'i' and 'o', so "Michoacán" and "Morelos" iterate before "México", which still comes
		// before "Nayarit" because its first letter M is below N. "Baja California" precedes "Baja
		// California Sur" as its prefix.
		countries.put("MX", new TreeMap <String, String>());
		countries.get("MX").put("Aguascalientes", "MX_AG");
		countries.get("MX").put("Baja California", "MX_BN");
		countries.get("MX").put("Baja California Sur", "MX_BS");
		countries.get("MX").put("Campeche", "MX_CM");
		countries.get("MX").put("Chiapas", "MX_CP");
		countries.get("MX").put("Chihuahua", "MX_CH");
		countries.get("MX").put("Coahuila", "MX_CA");
		countries.get("MX").put("Colima", "MX_CL");
		countries.get("MX").put("Colima - FT", "MX_CLFT");
		countries.get("MX").put("Distrito Federal", "MX_DF");
		countries.get("MX").put("Durango", "MX_DU");
		countries.get("MX").put("Guanajuato", "MX_GJ");
		countries.get("MX").put("Guerrero", "MX_GR");
		countries.get("MX").put("Hidalgo", "MX_HI");
		countries.get("MX").put("Jalisco", "MX_JA");
		countries.get("MX").put("México", "MX_MX");
		countries.get("MX").put("Michoacán", "MX_MC");
		countries.get("MX").put("Morelos", "MX_MR");
		countries.get("MX").put("Nayarit", "MX_NA");
		countries.get("MX").put("Nuevo León", "MX_NL");
		countries.get("MX").put("Oaxaca", "MX_OA");
		countries.get("MX").put("Puebla", "MX_PU");
		countries.get("MX").put("Querétaro", "MX_QE");
		countries.get("MX").put("Quintana Roo", "MX_QR");
		countries.get("MX").put("San Luis Potosí", "MX_SL");
		countries.get("MX").put("Sinaloa", "MX_SI");
		countries.get("MX").put("Sonora", "MX_SO");
		countries.get("MX").put("Tabasco", "MX_TB");
		countries.get("MX").put("Tamaulipas", "MX_TM");
		countries.get("MX").put("Tlaxcala", "MX_TL");
		countries.get("MX").put("Veracruz", "MX_VE");
		countries.get("MX").put("Yucatán", "MX_YU");
		countries.get("MX").put("Zacatecas", "MX_ZA");
		countries.put("MD", new TreeMap <String, String>());
		countries.get("MD").put("Anenii Noi", "MD_AN");
		countries.get("MD").put("B\u0103l\u0163i", "MD_BT");
		countries.get("MD").put("Basarabeasca", "MD_BA");
		countries.get("MD").put("Briceni", "MD_BR");
		countries.get("MD").put("Cahul", "MD_CH");
		countries.get("MD").put("C\u0103l\u0103ra\u015fi", "MD_CA");
		countries.get("MD").put("Cantemir", "MD_CN");
		countries.get("MD").put("C\u0103u\u015feni", "MD_CU");
		countries.get("MD").put("Chi\u015fin\u0103u", "MD_CV");
		countries.get("MD").put("Cimi\u015flia", "MD_CS");
		countries.get("MD").put("Criuleni", "MD_CR");
		countries.get("MD").put("Dondu\u015feni", "MD_DO");
		countries.get("MD").put("Drochia", "MD_DR");
		countries.get("MD").put("Dubăsari", "MD_DB");
		countries.get("MD").put("Edine\u0163", "MD_ED");
		countries.get("MD").put("F\u0103le\u015fti", "MD_FA");
		countries.get("MD").put("Flore\u015fti", "MD_FL");
		// The key begins "U.T.A.", so it iterates among the U names, between Taraclia and Ungheni,
		// not near the G names such as Glodeni.
		countries.get("MD").put("U.T.A.Găgăuzia", "MD_GA");
		countries.get("MD").put("Glodeni", "MD_GL");
		countries.get("MD").put("H\u00eence\u015fti", "MD_HI");
		countries.get("MD").put("Ialoveni", "MD_IA");
		countries.get("MD").put("Leova", "MD_LE");
		countries.get("MD").put("Nisporeni", "MD_NI");
		countries.get("MD").put("Ocni\u0163a", "MD_OC");
		countries.get("MD").put("Orhei", "MD_OH");
		countries.get("MD").put("Rezina", "MD_RZ");
		countries.get("MD").put("R\u00ee\u015fcani", "MD_RS");
		countries.get("MD").put("Sold\u0103ne\u015fti", "MD_SD");
		countries.get("MD").put("Soroca", "MD_SO");
		// This key starts with an escaped capital above every ASCII letter, so it iterates last in
		// this inner map, after Ungheni, although it is added among the S names.
		countries.get("MD").put("\u015etefan Vod\u0103", "MD_SV");
		countries.get("MD").put("Str\u0103\u015feni", "MD_ST");
		countries.get("MD").put("Sîngerei", "MD_SI");
		countries.get("MD").put("Taraclia", "MD_TA");
		countries.get("MD").put("Telene\u015fti", "MD_TE");
		// Again the suffix does not come from the name: Bender is stored as "MD_TG", and the next
		// entry, Transnistria, as "MD_DU". A caller needing a code must look it up here, not build
		// it from the name.
		countries.get("MD").put("Bender", "MD_TG");
		countries.get("MD").put("Transnistria", "MD_DU");
		countries.get("MD").put("Ungheni", "MD_UG");
		// Hyphen (0x2D) sorts below lowercase letters. So "Bayan-Ölgiy" iterates before
		// "Bayanhongor", since after the shared "Bayan" it compares '-' with 'h'. Names starting
		// with Ö sit above all ASCII, and "Ömnögovi" and "Övörhangay" come last.
		countries.put("MN", new TreeMap <String, String>());
		countries.get("MN").put("Arhangay", "MN_AR");
		countries.get("MN").put("Bayanhongor", "MN_BH");
		countries.get("MN").put("Bayan-Ölgiy", "MN_BO");
		countries.get("MN").put("Bulgan", "MN_BU");
		countries.get("MN").put("Darhan-Uul", "MN_DA");
		countries.get("MN").put("Dornod", "MN_DD");
		countries.get("MN").put("Dornogovi", "MN_DG");
		countries.get("MN").put("Dundgovi", "MN_DU");
		countries.get("MN").put("Dzavhan", "MN_DZ");
		countries.get("MN").put("Govi-Altay", "MN_GA");
		countries.get("MN").put("Govisumber", "MN_GS");
		countries.get("MN").put("Hentiy", "MN_HN");
		countries.get("MN").put("Hovd", "MN_HD");
		countries.get("MN").put("Hövsgöl", "MN_HG");
		countries.get("MN").put("Ömnögovi", "MN_OG");
		// Suffix "ER" for a name starting with O shows once more that codes are fixed strings, not
		// derived from names.
		countries.get("MN").put("Orhon", "MN_ER");
		countries.get("MN").put("Övörhangay", "MN_OH");
		countries.get("MN").put("Selenge", "MN_SL");
		countries.get("MN").put("Sühbaatar", "MN_SB");
		countries.get("MN").put("Töv", "MN_TO");
		countries.get("MN").put("Ulaanbaatar", "MN_UB");
		countries.get("MN").put("Uvs", "MN_UV");
		// Letters with carons sort above all ASCII letters, so "Šavnik" and "Žabljak" come last,
		// after "Ulcinj", in that order because Š is below Ž. The final entry uses a three-letter
		// suffix, "ME_SLK".
		countries.put("ME", new TreeMap <String, String>());
		countries.get("ME").put("Andrijevica", "ME_AN");
		countries.get("ME").put("Bar", "ME_BA");
		countries.get("ME").put("Berane", "ME_BE");
		countries.get("ME").put("Bijelo Polje", "ME_BP");
		countries.get("ME").put("Budva", "ME_BU");
		countries.get("ME").put("Cetinje", "ME_CE");
		countries.get("ME").put("Danilovgrad", "ME_DA");
		countries.get("ME").put("Herceg Novi", "ME_HN");
		countries.get("ME").put("Kolašin", "ME_KL");
		countries.get("ME").put("Kotor", "ME_KT");
		countries.get("ME").put("Mojkovac", "ME_MK");
		countries.get("ME").put("Nikšić", "ME_NK");
		countries.get("ME").put("Plav", "ME_PV");
		countries.get("ME").put("Pljevlja", "ME_PL");
		countries.get("ME").put("Plužine", "ME_PU");
		countries.get("ME").put("Podgorica", "ME_PG");
		countries.get("ME").put("Rožaje", "ME_RO");
		countries.get("ME").put("Šavnik", "ME_SA");
		countries.get("ME").put("Tivat", "ME_TI");
		countries.get("ME").put("Ulcinj", "ME_UL");
		countries.get("ME").put("Žabljak", "ME_ZA");
		countries.get("ME").put("Skadar Lake", "ME_SLK");
		// "Maputo" iterates directly before "Maputo City" because it is a prefix of it. "Zambézia"
		// stays last, since its first letter Z is already above every other first letter in this
		// map.
		countries.put("MZ", new TreeMap <String, String>());
		countries.get("MZ").put("Cabo Delgado", "MZ_CD");
		countries.get("MZ").put("Gaza", "MZ_GA");
		countries.get("MZ").put("Inhambane", "MZ_IN");
		countries.get("MZ").put("Manica", "MZ_MN");
		countries.get("MZ").put("Maputo", "MZ_MP");
		countries.get("MZ").put("Maputo City", "MZ_MC");
		countries.get("MZ").put("Nampula", "MZ_NM");
		countries.get("MZ").put("Niassa", "MZ_NS");
		countries.get("MZ").put("Sofala", "MZ_SO");
		countries.get("MZ").put("Tete", "MZ_TE");
		countries.get("MZ").put("Zambézia", "MZ_ZA");
		// Close names order by their first difference: Kachin, then Kayah, then Kayin, because 'c'
		// < 'y' at the third character and 'a' < 'i' at the fourth.
		countries.put("MM", new TreeMap <String, String>());
		countries.get("MM").put("Ayeyarwady", "MM_AY");
		countries.get("MM").put("Bago", "MM_BA");
		countries.get("MM").put("Chin", "MM_CH");
		countries.get("MM").put("Kachin", "MM_KC");
		countries.get("MM").put("Kayah", "MM_KH");
		countries.get("MM").put("Kayin", "MM_KN");
		countries.get("MM").put("Magway", "MM_MG");
		countries.get("MM").put("Mandalay", "MM_MD");
		countries.get("MM").put("Mon", "MM_MO");
		countries.get("MM").put("Rakhine", "MM_RA");
		countries.get("MM").put("Sagaing", "MM_SA");
		countries.get("MM").put("Shan", "MM_SH");
		countries.get("MM").put("Tanintharyi", "MM_TN");
		countries.get("MM").put("Yangon", "MM_YA");
		countries.get("MM").put("Shemgang", "BT_SG");
		// Inserted in nearly sorted order. A TreeMap does not depend on that, and an entry added
		// out of place elsewhere in the list would still iterate in its sorted slot.
		countries.put("NA", new TreeMap <String, String>());
		countries.get("NA").put("Caprivi", "NA_CA");
		countries.get("NA").put("Erongo", "NA_ER");
		countries.get("NA").put("Hardap", "NA_HA");
		countries.get("NA").put("Karas", "NA_KA");
		countries.get("NA").put("Khomas", "NA_KH");
		countries.get("NA").put("Kunene", "NA_KU");
		countries.get("NA").put("Ohangwena", "NA_OW");
		countries.get("NA").put("Okavango", "NA_OK");
		countries.get("NA").put("Omaheke", "NA_OH");
		countries.get("NA").put("Omusati", "NA_OS");
		countries.get("NA").put("Oshana", "NA_ON");
		countries.get("NA").put("Oshikoto", "NA_OT");
		countries.get("NA").put("Otjozondjupa", "NA_OD");
		// All fourteen suffixes here are two letters taken from the name's start, so this block
		// matches the common shape exactly.
		countries.put("NP", new TreeMap <String, String>());
		countries.get("NP").put("Bagmati", "NP_BA");
		countries.get("NP").put("Bheri", "NP_BH");
		countries.get("NP").put("Dhawalagiri", "NP_DH");
		countries.get("NP").put("Gandaki", "NP_GA");
		countries.get("NP").put("Janakpur", "NP_JA");
		countries.get("NP").put("Karnali", "NP_KA");
		countries.get("NP").put("Kosi", "NP_KO");
		countries.get("NP").put("Lumbini", "NP_LU");
		countries.get("NP").put("Mahakali", "NP_MA");
		countries.get("NP").put("Mechi", "NP_ME");
		countries.get("NP").put("Narayani", "NP_NA");
		countries.get("NP").put("Rapti", "NP_RA");
		countries.get("NP").put("Sagarmatha", "NP_SA");
		countries.get("NP").put("Seti", "NP_SE");
		// "Noord-Brabant" and "Noord-Holland" share "Noord-" and then compare 'B' with 'H', so
		// Brabant comes first. "Zuid-Holland" iterates last.
		countries.put("NL", new TreeMap <String, String>());
		countries.get("NL").put("Drenthe", "NL_DR");
		countries.get("NL").put("Flevoland", "NL_FL");
		countries.get("NL").put("Friesland", "NL_FR");
		countries.get("NL").put("Gelderland", "NL_GE");
		countries.get("NL").put("Groningen", "NL_GR");
		countries.get("NL").put("Limburg", "NL_LI");
		countries.get("NL").put("Noord-Brabant", "NL_NB");
		countries.get("NL").put("Noord-Holland", "NL_NH");
		countries.get("NL").put("Overijssel", "NL_OV");
		countries.get("NL").put("Utrecht", "NL_UT");
		countries.get("NL").put("Zeeland", "NL_ZE");
		countries.get("NL").put("Zuid-Holland", "NL_ZH");
		// The accented capital Î (U+00CE) sits above every ASCII letter, so "Îles Loyauté"
		// iterates after "Nord" and "Sud" even though it is added first.
		countries.put("NC", new TreeMap <String, String>());
		countries.get("NC").put("Îles Loyauté", "NC_IL");
		countries.get("NC").put("Nord", "NC_NO");
		countries.get("NC").put("Sud", "NC_SU");
		// Insertion follows a north-to-south list starting with Northland, but the TreeMap ignores
		// that and iterates from "Auckland". Most suffixes here are three letters, but "Chatham
		// Islands" maps to the two-letter "NZ_CI", so suffix length varies within one country.
		countries.put("NZ", new TreeMap <String, String>());
		countries.get("NZ").put("Northland", "NZ_NTL");
		countries.get("NZ").put("Auckland", "NZ_AUK");
		countries.get("NZ").put("Waikato", "NZ_WKO");
		countries.get("NZ").put("Bay of Plenty", "NZ_BOP");
		countries.get("NZ").put("East Cape", "NZ_GIS");
		countries.get("NZ").put("Hawke's Bay", "NZ_HKB");
		countries.get("NZ").put("Taranaki", "NZ_TKI");
		countries.get("NZ").put("Manawatu-Wanganui", "NZ_MWT");
		countries.get("NZ").put("Wellington", "NZ_WGN");
		countries.get("NZ").put("Tasman", "NZ_TAS");
		countries.get("NZ").put("Nelson", "NZ_NSN");
		countries.get("NZ").put("Marlborough", "NZ_MBH");
		countries.get("NZ").put("West Coast", "NZ_WTC");
		countries.get("NZ").put("Canterbury", "NZ_CAN");
		countries.get("NZ").put("Otago", "NZ_OTA");
		countries.get("NZ").put("Southland", "NZ_STL");
		countries.get("NZ").put("Chatham Islands", "NZ_CI");
		// The two lake names are added first, but they iterate between León and Madriz under L. At
		// the end, "Región Autónoma del Atlántico Norte" and its "Sur" twin precede "Rivas", which
		// precedes "Río San Juan", because 'í' (U+00ED) is above 'v'.
		countries.put("NI", new TreeMap <String, String>());
		countries.get("NI").put("Lago de Managua", "NI_LMN");
		countries.get("NI").put("Lago de Nicaragua", "NI_LNI");
		countries.get("NI").put("Boaco", "NI_BO");
		countries.get("NI").put("Carazo", "NI_CA");
		countries.get("NI").put("Chinandega", "NI_CI");
		countries.get("NI").put("Chontales", "NI_CO");
		countries.get("NI").put("Estelí", "NI_ES");
		countries.get("NI").put("Granada", "NI_GR");
		countries.get("NI").put("Jinotega", "NI_JI");
		countries.get("NI").put("León", "NI_LE");
		countries.get("NI").put("Madriz", "NI_MD");
		countries.get("NI").put("Managua", "NI_MN");
		countries.get("NI").put("Masaya", "NI_MS");
		countries.get("NI").put("Matagalpa", "NI_MT");
		countries.get("NI").put("Nueva Segovia", "NI_NS");
		countries.get("NI").put("Región Autónoma del Atlántico Norte", "NI_AN");
		countries.get("NI").put("Región Autónoma del Atlántico Sur", "NI_AS");
		countries.get("NI").put("Río San Juan", "NI_SJ");
		countries.get("NI").put("Rivas", "NI_RI");
		// "Tillabéri" keeps its accent, so a lookup with a plain 'e' in that spot returns null
		// from the inner map.
		countries.put("NE", new TreeMap <String, String>());
		countries.get("NE").put("Agadez", "NE_AG");
		countries.get("NE").put("Diffa", "NE_DF");
		countries.get("NE").put("Dosso", "NE_DS");
		countries.get("NE").put("Maradi", "NE_MA");
		countries.get("NE").put("Niamey", "NE_NI");
		countries.get("NE").put("Tahoua", "NE_TH");
		countries.get("NE").put("Tillabéri", "NE_TL");
		countries.get("NE").put("Zinder", "NE_ZI");
		// Ordinary two-part values except the final lake entry, "NG_LKC", whose suffix has three
		// letters.
		countries.put("NG", new TreeMap <String, String>());
		countries.get("NG").put("Abia", "NG_AB");
		countries.get("NG").put("Adamawa", "NG_AD");
		countries.get("NG").put("Akwa Ibom", "NG_AK");
		countries.get("NG").put("Anambra", "NG_AN");
		countries.get("NG").put("Bauchi", "NG_BA");
		countries.get("NG").put("Bayelsa", "NG_BY");
		countries.get("NG").put("Benue", "NG_BE");
		countries.get("NG").put("Borno", "NG_BO");
		countries.get("NG").put("Cross River", "NG_CR");
		countries.get("NG").put("Delta", "NG_DE");
		countries.get("NG").put("Ebonyi", "NG_EB");
		countries.get("NG").put("Edo", "NG_ED");
		countries.get("NG").put("Ekiti", "NG_EK");
		countries.get("NG").put("Enugu", "NG_EN");
		countries.get("NG").put("Federal Capital Territory", "NG_FC");
		countries.get("NG").put("Gombe", "NG_GO");
		countries.get("NG").put("Imo", "NG_IM");
		countries.get("NG").put("Jigawa", "NG_JI");
		countries.get("NG").put("Kaduna", "NG_KD");
		countries.get("NG").put("Kano", "NG_KN");
		countries.get("NG").put("Katsina", "NG_KT");
		countries.get("NG").put("Kebbi", "NG_KE");
		countries.get("NG").put("Kogi", "NG_KO");
		countries.get("NG").put("Kwara", "NG_KW");
		countries.get("NG").put("Lagos", "NG_LA");
		countries.get("NG").put("Nassarawa", "NG_NA");
		countries.get("NG").put("Niger", "NG_NI");
		countries.get("NG").put("Ogun", "NG_OG");
		countries.get("NG").put("Ondo", "NG_ON");
		countries.get("NG").put("Osun", "NG_OS");
		countries.get("NG").put("Oyo", "NG_OY");
		countries.get("NG").put("Plateau", "NG_PL");
		countries.get("NG").put("Rivers", "NG_RI");
		countries.get("NG").put("Sokoto", "NG_SO");
		countries.get("NG").put("Taraba", "NG_TA");
		countries.get("NG").put("Yobe", "NG_YO");
		countries.get("NG").put("Zamfara", "NG_ZA");
		countries.get("NG").put("Lake Chad", "NG_LKC");
		// The apostrophe (0x27) sorts below letters, but here all three P' names share "P'yŏng",
		// so they order by what follows: P'yŏngan-bukto, then P'yŏngan-namdo, then P'yŏngyang.
		// Chagang-do iterates first overall.
		countries.put("KP", new TreeMap <String, String>());
		countries.get("KP").put("P'yŏngyang", "KP_PY");
		countries.get("KP").put("P'yŏngan-namdo", "KP_PM");
		countries.get("KP").put("P'yŏngan-bukto", "KP_PB");
		countries.get("KP").put("Chagang-do", "KP_CH");
		countries.get("KP").put("Hwanghae-namdo", "KP_WN");
		countries.get("KP").put("Hwanghae-bukto", "KP_WK");
		countries.get("KP").put("Kangwŏn-do", "KP_KW");
		countries.get("KP").put("Hamgyŏng-namdo", "KP_HN");
		countries.get("KP").put("Hamgyŏng-bukto", "KP_HG");
		countries.get("KP").put("Yanggang-do", "KP_YG");
		countries.get("KP").put("Rason", "KP_NJ");
		// "Nord-Trøndelag" iterates before "Nordland", as '-' is below 'l'. "Sogn og Fjordane"
		// precedes "Sør-Trøndelag" because 'o' is below 'ø'. "Østfold" starts with Ø (U+00D8),
		// above all ASCII, and so iterates last.
		countries.put("NO", new TreeMap <String, String>());
		countries.get("NO").put("Akershus", "NO_AK");
		countries.get("NO").put("Aust-Agder", "NO_AA");
		countries.get("NO").put("Buskerud", "NO_BU");
		countries.get("NO").put("Finnmark", "NO_FI");
		countries.get("NO").put("Hedmark", "NO_HE");
		countries.get("NO").put("Hordaland", "NO_HO");
		countries.get("NO").put("Møre og Romsdal", "NO_MR");
		countries.get("NO").put("Nordland", "NO_NO");
		countries.get("NO").put("Nord-Trøndelag", "NO_NT");
		countries.get("NO").put("Oppland", "NO_OP");
		countries.get("NO").put("Oslo", "NO_OS");
		countries.get("NO").put("Østfold", "NO_OF");
		countries.get("NO").put("Rogaland", "NO_RO");
		countries.get("NO").put("Sogn og Fjordane", "NO_SF");
		countries.get("NO").put("Sør-Trøndelag", "NO_ST");
		countries.get("NO").put("Telemark", "NO_TE");
		countries.get("NO").put("Troms", "NO_TR");
		countries.get("NO").put("Vest-Agder", "NO_VA");
		countries.get("NO").put("Vestfold", "NO_VF");
		// Several entries here hold values whose prefix is "AE" rather than the enclosing key, for
		// example "Dubay - UAE" mapping to "AE_DU". Filtering this inner map by value prefix would
		// therefore not return every name in it.
		countries.put("OM", new TreeMap <String, String>());
		countries.get("OM").put("Ash Sharqiyah", "OM_SH");
		countries.get("OM").put("Dhofar", "OM_JA");
		countries.get("OM").put("Musandam", "OM_MU");
		countries.get("OM").put("Al Buraymi", "OM_BU");
		countries.get("OM").put("Al Dakhliyah", "OM_DA");
		countries.get("OM").put("Al Wusta", "OM_WU");
		countries.get("OM").put("Muscat", "OM_MA");
		countries.get("OM").put("Al Dhahira", "OM_DH");
		countries.get("OM").put("Al Batinah", "OM_BA");
		countries.get("OM").put("Neutral Zone 1 - UAE", "AE_NZ1");
		countries.get("OM").put("Neutral Zone 2 - UAE", "AE_NZ2");
		countries.get("OM").put("Dubay - UAE", "AE_DU");
		countries.get("OM").put("Fujayrah - UAE", "AE_FU");
		countries.get("OM").put("Ras Al Khaymah - UAE", "AE_RK");
		countries.get("OM").put("Sharjah - UAE", "AE_SH");
		// Eight entries with two-letter suffixes. Some do not echo the name: "Azad Kashmir" is
		// "PK_JK" and "Gilgit-Baltistan" is "PK_NA".
		countries.put("PK", new TreeMap <String, String>());
		countries.get("PK").put("Azad Kashmir", "PK_JK");
		countries.get("PK").put("Balochistan", "PK_BA");
		countries.get("PK").put("Federally Administered Tribal Areas", "PK_TA");
		countries.get("PK").put("Gilgit-Baltistan", "PK_NA");
		countries.get("PK").put("Islamabad Capital Territory", "PK_IS");
		countries.get("PK").put("North-West Frontier", "PK_NW");
		countries.get("PK").put("Punjab", "PK_PB");
		countries.get("PK").put("Sindh", "PK_SD");
		// Values use three parts, as in "PS_WE_JC". Entries added later share the middle part
		// "GZ", and one entry holds a bare two-letter value. "Gaza" iterates before "Gaza ash
		// Shamaliyah" as its prefix.
		countries.put("PS", new TreeMap <String, String>());
		countries.get("PS").put("Israel", "IL");
		countries.get("PS").put("Jericho", "PS_WE_JC");
		countries.get("PS").put("Jenin", "PS_WE_JN");
		countries.get("PS").put("Tulkarm", "PS_WE_TL");
		countries.get("PS").put("Tubas", "PS_WE_TB");
		countries.get("PS").put("Nablus", "PS_WE_NA");
		countries.get("PS").put("Qalqilya", "PS_WE_QA");
		countries.get("PS").put("Salfit", "PS_WE_SA");
		countries.get("PS").put("Ramallah and Al-Bireh", "PS_WE_RB");
		countries.get("PS").put("Jerusalem", "PS_WE_JS");
		countries.get("PS").put("Bethlehem", "PS_WE_BL");
		countries.get("PS").put("Hebron", "PS_WE_HE");
		countries.get("PS").put("Gaza ash Shamaliyah", "PS_GZ_GS");
		countries.get("PS").put("Gaza", "PS_GZ_GZ");
		countries.get("PS").put("Deir Al-Balah", "PS_GZ_DB");
		countries.get("PS").put("Khan Yunis", "PS_GZ_KY");
		countries.get("PS").put("Rafah", "PS_GZ_RA");
		// "Kuna Yala" is stored as "PA_SB", another suffix unrelated to the name. "Ngäbe Buglé"
		// and "Panamá" must be looked up with their accents intact.
		countries.put("PA", new TreeMap <String, String>());
		countries.get("PA").put("Bocas del Toro", "PA_BC");
		countries.get("PA").put("Chiriquí", "PA_CH");
		countries.get("PA").put("Coclé", "PA_CC");
		countries.get("PA").put("Colón", "PA_CL");
		countries.get("PA").put("Darién", "PA_DR");
		countries.get("PA").put("Emberá", "PA_EM");
		countries.get("PA").put("Herrera", "PA_HE");
		countries.get("PA").put("Kuna Yala", "PA_SB");
		countries.get("PA").put("Los Santos", "PA_LS");
		countries.get("PA").put("Ngäbe Buglé", "PA_NB");
		countries.get("PA").put("Panamá", "PA_PN");
		countries.get("PA").put("Veraguas", "PA_VR");
		// A space sorts below a comma. So "Papua Barat, Indonesia" iterates before "Papua,
		// Indonesia", and both take "ID_" values, not "PG_". Keys may contain commas, so a caller
		// that joins keys with commas cannot split them back apart reliably.
		countries.put("PG", new TreeMap <String, String>());
		countries.get("PG").put("Bougainville", "PG_NS");
		countries.get("PG").put("Central", "PG_CE");
		countries.get("PG").put("Chimbu", "PG_CH");
		countries.get("PG").put("Eastern Highlands", "PG_EH");
		countries.get("PG").put("East New Britain", "PG_EN");
		countries.get("PG").put("East Sepik", "PG_ES");
		countries.get("PG").put("Enga", "PG_EG");
		countries.get("PG").put("Gulf", "PG_GU");
		countries.get("PG").put("Madang", "PG_MD");
		countries.get("PG").put("Manus", "PG_MN");
		countries.get("PG").put("Milne Bay", "PG_MB");
		countries.get("PG").put("Morobe", "PG_MR");
		countries.get("PG").put("National Capital District", "PG_NC");
		countries.get("PG").put("New Ireland", "PG_NI");
		countries.get("PG").put("Northern", "PG_NO");
		countries.get("PG").put("Sandaun", "PG_SA");
		countries.get("PG").put("Southern Highlands", "PG_SH");
		countries.get("PG").put("Western", "PG_WE");
		countries.get("PG").put("Western Highlands", "PG_WH");
		countries.get("PG").put("West New Britain", "PG_WN");
		countries.get("PG").put("Papua, Indonesia", "ID_PA");
		countries.get("PG").put("Papua Barat, Indonesia", "ID_IB");
		// "Ñeembucú" starts with Ñ (U+00D1), above every ASCII letter, so it iterates last, after
		// "San Pedro".
		countries.put("PY", new TreeMap <String, String>());
		countries.get("PY").put("Alto Paraguay", "PY_AG");
		countries.get("PY").put("Alto Paraná", "PY_AA");
		countries.get("PY").put("Amambay", "PY_AM");
		countries.get("PY").put("Asunción", "PY_AS");
		countries.get("PY").put("Boquerón", "PY_BQ");
		countries.get("PY").put("Caaguazú", "PY_CG");
		countries.get("PY").put("Caazapá", "PY_CZ");
		countries.get("PY").put("Canindeyú", "PY_CY");
		countries.get("PY").put("Central", "PY_CE");
		countries.get("PY").put("Concepción", "PY_CN");
		countries.get("PY").put("Cordillera", "PY_CR");
		countries.get("PY").put("Guairá", "PY_GU");
		countries.get("PY").put("Itapúa", "PY_IT");
		countries.get("PY").put("Misiones", "PY_MI");
		countries.get("PY").put("Ñeembucú", "PY_NE");
		countries.get("PY").put("Paraguarí", "PY_PG");
		countries.get("PY").put("Presidente Hayes", "PY_PH");
		countries.get("PY").put("San Pedro", "PY_SP");
		// "Lima" precedes "Lima Province" as its prefix. The two carry different suffixes, "PE_LR"
		// and "PE_LP", and the prefix-named entry is not the one with the "P" code. The final lake
		// entry uses the three-letter "PE_LTC".
		countries.put("PE", new TreeMap <String, String>());
		countries.get("PE").put("Amazonas", "PE_AM");
		countries.get("PE").put("Ancash", "PE_AN");
		countries.get("PE").put("Apurímac", "PE_AP");
		countries.get("PE").put("Arequipa", "PE_AR");
		countries.get("PE").put("Ayacucho", "PE_AY");
		countries.get("PE").put("Cajamarca", "PE_CJ");
		countries.get("PE").put("Callao", "PE_CL");
		countries.get("PE").put("Cusco", "PE_CS");
		countries.get("PE").put("Huancavelica", "PE_HV");
		countries.get("PE").put("Huánuco", "PE_HC");
		countries.get("PE").put("Ica", "PE_IC");
		countries.get("PE").put("Junín", "PE_JU");
		countries.get("PE").put("La Libertad", "PE_LL");
		countries.get("PE").put("Lambayeque", "PE_LB");
		countries.get("PE").put("Lima Province", "PE_LP");
		countries.get("PE").put("Lima", "PE_LR");
		countries.get("PE").put("Loreto", "PE_LO");
		countries.get("PE").put("Madre de Dios", "PE_MD");
		countries.get("PE").put("Moquegua", "PE_MQ");
		countries.get("PE").put("Pasco", "PE_PA");
		countries.get("PE").put("Piura", "PE_PI");
		countries.get("PE").put("Puno", "PE_PU");
		countries.get("PE").put("San Martín", "PE_SM");
		countries.get("PE").put("Tacna", "PE_TA");
		countries.get("PE").put("Tumbes", "PE_TU");
		countries.get("PE").put("Ucayali", "PE_UC");
		countries.get("PE").put("Lake Titicaca", "PE_LTC");
		// Space below letters: "La Union" iterates before "Laguna", which comes before "Lanao del
		// Norte". Hyphen sits above space, so "Zamboanga del Norte" and "Zamboanga del Sur" come
		// before "Zamboanga-Sibugay". "Cotabato" maps to "PH_NC", so the suffix again does not
		// follow the name.
		countries.put("PH", new TreeMap <String, String>());
		countries.get("PH").put("Abra", "PH_AB");
		countries.get("PH").put("Agusan del Norte", "PH_AN");
		countries.get("PH").put("Agusan del Sur", "PH_AS");
		countries.get("PH").put("Aklan", "PH_AK");
		countries.get("PH").put("Albay", "PH_AL");
		countries.get("PH").put("Antique", "PH_AQ");
		countries.get("PH").put("Apayao", "PH_AP");
		countries.get("PH").put("Aurora", "PH_AU");
		countries.get("PH").put("Basilan", "PH_BS");
		countries.get("PH").put("Bataan", "PH_BA");
		countries.get("PH").put("Batanes", "PH_BN");
		countries.get("PH").put("Batangas", "PH_BT");
		countries.get("PH").put("Benguet", "PH_BG");
		countries.get("PH").put("Biliran", "PH_BI");
		countries.get("PH").put("Bohol", "PH_BO");
		countries.get("PH").put("Bukidnon", "PH_BK");
		countries.get("PH").put("Bulacan", "PH_BU");
		countries.get("PH").put("Cagayan", "PH_CG");
		countries.get("PH").put("Camarines Norte", "PH_CN");
		countries.get("PH").put("Camarines Sur", "PH_CS");
		countries.get("PH").put("Camiguin", "PH_CM");
		countries.get("PH").put("Capiz", "PH_CP");
		countries.get("PH").put("Catanduanes", "PH_CT");
		countries.get("PH").put("Cavite", "PH_CV");
		countries.get("PH").put("Cebu", "PH_CB");
		countries.get("PH").put("Compostela Valley", "PH_CL");
		countries.get("PH").put("Cotabato", "PH_NC");
		countries.get("PH").put("Davao del Norte", "PH_DV");
		countries.get("PH").put("Davao del Sur", "PH_DS");
		countries.get("PH").put("Davao Oriental", "PH_DO");
		countries.get("PH").put("Dinagat Islands", "PH_DI");
		countries.get("PH").put("Eastern Samar", "PH_ES");
		countries.get("PH").put("Guimaras", "PH_GU");
		countries.get("PH").put("Ifugao", "PH_IF");
		countries.get("PH").put("Ilocos Norte", "PH_IN");
		countries.get("PH").put("Ilocos Sur", "PH_IS");
		countries.get("PH").put("Iloilo", "PH_II");
		countries.get("PH").put("Isabela", "PH_IB");
		countries.get("PH").put("Kalinga", "PH_KA");
		countries.get("PH").put("Laguna", "PH_LG");
		countries.get("PH").put("Lanao del Norte", "PH_LN");
		countries.get("PH").put("Lanao del Sur", "PH_LS");
		countries.get("PH").put("La Union", "PH_LU");
		countries.get("PH").put("Leyte", "PH_LE");
		countries.get("PH").put("Maguindanao", "PH_MG");
		countries.get("PH").put("Marinduque", "PH_MQ");
		countries.get("PH").put("Masbate", "PH_MB");
		countries.get("PH").put("Metropolitan Manila", "PH_MM");
		countries.get("PH").put("Misamis Occidental", "PH_MD");
		countries.get("PH").put("Misamis Oriental", "PH_MN");
		countries.get("PH").put("Mountain", "PH_MT");
		countries.get("PH").put("Negros Occidental", "PH_ND");
		countries.get("PH").put("Negros Oriental", "PH_NR");
		countries.get("PH").put("Northern Samar", "PH_NS");
		countries.get("PH").put("Nueva Ecija", "PH_NE");
		countries.get("PH").put("Nueva Vizcaya", "PH_NV");
		countries.get("PH").put("Occidental Mindoro", "PH_MC");
		countries.get("PH").put("Oriental Mindoro", "PH_MR");
		countries.get("PH").put("Palawan", "PH_PL");
		countries.get("PH").put("Pampanga", "PH_PM");
		countries.get("PH").put("Pangasinan", "PH_PN");
		countries.get("PH").put("Quezon", "PH_QZ");
		countries.get("PH").put("Quirino", "PH_QR");
		countries.get("PH").put("Rizal", "PH_RI");
		countries.get("PH").put("Romblon", "PH_RO");
		countries.get("PH").put("Samar", "PH_SM");
		countries.get("PH").put("Sarangani", "PH_SG");
		countries.get("PH").put("Siquijor", "PH_SQ");
		countries.get("PH").put("Sorsogon", "PH_SR");
		countries.get("PH").put("South Cotabato", "PH_SC");
		countries.get("PH").put("Southern Leyte", "PH_SL");
		countries.get("PH").put("Sultan Kudarat", "PH_SK");
		countries.get("PH").put("Sulu", "PH_SU");
		countries.get("PH").put("Surigao del Norte", "PH_ST");
		countries.get("PH").put("Surigao del Sur", "PH_SS");
		countries.get("PH").put("Tarlac", "PH_TR");
		countries.get("PH").put("Tawi-Tawi", "PH_TT");
		countries.get("PH").put("Zambales", "PH_ZM");
		countries.get("PH").put("Zamboanga del Norte", "PH_ZN");
		countries.get("PH").put("Zamboanga del Sur", "PH_ZS");
		countries.get("PH").put("Zamboanga-Sibugay", "PH_ZY");
		// Keys pair an English name with a parenthesized local one. Ordering uses the whole
		// string: "Łódź (Łódzkie)" and "Świętokrzyskie" begin above ASCII and iterate after "West
		// Pomeranian", Ł before Ś because U+0141 is below U+015A.
		countries.put("PL", new TreeMap <String, String>());
		countries.get("PL").put("Greater Poland (Wielkopolskie)", "PL_WP");
		countries.get("PL").put("Kuyavian-Pomeranian (Kujawsko-Pomorskie)", "PL_KP");
		countries.get("PL").put("Lesser Poland (Małopolskie)", "PL_MA");
		countries.get("PL").put("Łódź (Łódzkie)", "PL_LD");
		countries.get("PL").put("Lower Silesian (Dolnośląskie)", "PL_DS");
		countries.get("PL").put("Lublin (Lubelskie)", "PL_LU");
		countries.get("PL").put("Lubusz (Lubuskie)", "PL_LB");
		countries.get("PL").put("Masovian (Mazowieckie)", "PL_MZ");
		countries.get("PL").put("Opole (Opolskie)", "PL_OP");
		countries.get("PL").put("Podlaskie (Podlaskie)", "PL_PD");
		countries.get("PL").put("Pomeranian (Pomorskie)", "PL_PM");
		countries.get("PL").put("Silesian (Śląskie)", "PL_SL");
		countries.get("PL").put("Subcarpathian (Podkarpackie)", "PL_PK");
		countries.get("PL").put("Świętokrzyskie", "PL_SK");
		countries.get("PL").put("Warmian-Masurian (Warmińsko-Mazurskie)", "PL_WN");
		countries.get("PL").put("West Pomeranian (Zachodniopomorskie)", "PL_ZP");
		// Suffixes here are digits, not letters. Iteration follows the names, not the numbers:
		// Alentejo (18), Algarve (15), Azores (20), Centro (16), Lisboa (17), Madeira (30), Norte
		// (11). Code that sorts by code value would see a different order than the map gives.
		countries.put("PT", new TreeMap <String, String>());
		countries.get("PT").put("Norte", "PT_11");
		countries.get("PT").put("Centro", "PT_16");
		countries.get("PT").put("Lisboa  e Vale do Tejo", "PT_17");
		countries.get("PT").put("Alentejo", "PT_18");
		countries.get("PT").put("Algarve", "PT_15");
		countries.get("PT").put("Azores (Açores)", "PT_20");
		countries.get("PT").put("Madeira", "PT_30");
		// Inserted out of alphabetical order, yet iteration runs Ad Dawhah, Al Ghuwayriyah, Al
		// Jumayliyah, Al Khawr, Al Wakrah, Ar Rayyan, Jariyan al Batnah, Madinat ach Shamal,
		// Mesaieed, Umm Salal.
		countries.put("QA", new TreeMap <String, String>());
		countries.get("QA").put("Al Khawr", "QA_KH");
		countries.get("QA").put("Umm Salal", "QA_US");
		countries.get("QA").put("Al Ghuwayriyah", "QA_GH");
		countries.get("QA").put("Madinat ach Shamal", "QA_MS");
		countries.get("QA").put("Al Jumayliyah", "QA_JU");
		countries.get("QA").put("Ad Dawhah", "QA_DA");
		countries.get("QA").put("Jariyan al Batnah", "QA_JB");
		countries.get("QA").put("Al Wakrah", "QA_WA");
		countries.get("QA").put("Ar Rayyan", "QA_RA");
		countries.get("QA").put("Mesaieed", "QA_ME");
		// "Cuvette" iterates before "Cuvette-Ouest" as its prefix. "Likouala" precedes "Lékoumou"
		// because 'é' (U+00E9) is above 'i'.
		countries.put("CG", new TreeMap <String, String>());
		countries.get("CG").put("Bouenza", "CG_BO");
		countries.get("CG").put("Brazzaville", "CG_BR");
		countries.get("CG").put("Cuvette", "CG_CU");
		countries.get("CG").put("Cuvette-Ouest", "CG_CO");
		countries.get("CG").put("Kouilou", "CG_KL");
		countries.get("CG").put("Lékoumou", "CG_LE");
		countries.get("CG").put("Likouala", "CG_LI");
		countries.get("CG").put("Niari", "CG_NI");
		countries.get("CG").put("Plateaux", "CG_PL");
		countries.get("CG").put("Pointe-Noire", "CG_PN");
		countries.get("CG").put("Pool", "CG_PO");
		countries.get("CG").put("Sangha", "CG_SA");
		countries.put("RO", new TreeMap <String, String>());
		countries.get("RO").put("Alba", "RO_AB");
		countries.get("RO").put("Arad", "RO_AR");
		countries.get("RO").put("Arge\u015f", "RO_AG");
		countries.get("RO").put("Bacău", "RO_BC");
		countries.get("RO").put("Bihor", "RO_BH");
		countries.get("RO").put("Bistri\u0163a-N\u0103s\u0103ud", "RO_BN");
		countries.get("RO").put("Boto\u015fani", "RO_BT");
		countries.get("RO").put("Bra\u015fov", "RO_BV");
		countries.get("RO").put("Brăila", "RO_BR");
		countries.get("RO").put("Buzău", "RO_BZ");
		countries.get("RO").put("Cara\u015f-Severin", "RO_CS");
		countries.get("RO").put("C\u0103l\u0103ra\u015fi", "RO_CL");
		countries.get("RO").put("Cluj", "RO_CJ");
		countries.get("RO").put("Constan\u0163a", "RO_CT");
		countries.get("RO").put("Covasna", "RO_CV");
		countries.get("RO").put("D\u00e2mbovi\u0163a", "RO_DB");
		countries.get("RO").put("Dolj", "RO_DJ");
		countries.get("RO").put("Gala\u0163i", "RO_GL");
		countries.get("RO").put("Giurgiu", "RO_GR");
		countries.get("RO").put("Gorj", "RO_GJ");
		countries.get("RO").put("Harghita", "RO_HR");
		countries.get("RO").put("Hunedoara", "RO_HD");
		countries.get("RO").put("Ialomi\u0163a", "RO_IL");
		countries.get("RO").put("Ia\u015fi", "RO_IS");
		countries.get("RO").put("Ilfov", "RO_IF");
		countries.get("RO").put("Maramure\u015f", "RO_MM");
		countries.get("RO").put("Mehedin\u0163i", "RO_MH");
		countries.get("RO").put("Mure\u015f", "RO_MS");
		countries.get("RO").put("Neam\u0163", "RO_NT");
		countries.get("RO").put("Olt", "RO_OT");
		countries.get("RO").put("Prahova", "RO_PH");
		countries.get("RO").put("Satu Mare", "RO_SM");
		countries.get("RO").put("Sălaj", "RO_SJ");
		countries.get("RO").put("Sibiu", "RO_SB");
		countries.get("RO").put("Suceava", "RO_SV");
		countries.get("RO").put("Teleorman", "RO_TR");
		countries.get("RO").put("Timi\u015f", "RO_TM");
		countries.get("RO").put("Tulcea", "RO_TL");
		countries.get("RO").put("Vaslui", "RO_VS");
		countries.get("RO").put("Vâlcea", "RO_VL");
		countries.get("RO").put("Vrancea", "RO_VN");
		countries.get("RO").put("Bucure\u015fti", "RO_B");
		// Suffix length mixes two and three letters within one country: "RU_AL" and "RU_ALT" both
		// occur. A prefix test such as startsWith("RU_AL") would match both, so compare whole
		// values. "Moscow" iterates before "Moscow Oblast".
		countries.put("RU", new TreeMap <String, String>());
		countries.get("RU").put("Altai Krai", "RU_ALT");
		countries.get("RU").put("Altai Republic", "RU_AL");
		countries.get("RU").put("Amur Oblast", "RU_AMU");
		countries.get("RU").put("Arkhangelsk Oblast", "RU_ARK");
		countries.get("RU").put("Astrakhan Oblast", "RU_AST");
		countries.get("RU").put("Belgorod Oblast", "RU_BEL");
		countries.get("RU").put("Bryansk Oblast", "RU_BRY");
		countries.get("RU").put("Buryat Republic", "RU_BU");
		countries.get("RU").put("Chechen Republic", "RU_CE");
		countries.get("RU").put("Chelyabinsk Oblast", "RU_CHE");
		countries.get("RU").put("Chukotka Autonomous Okrug", "RU_CHU");
		countries.get("RU").put("Chuvash Republic", "RU_CU");
		countries.get("RU").put("Irkutsk Oblast", "RU_IRK");
		countries.get("RU").put("Ivanovo Oblast", "RU_IVA");
		countries.get("RU").put("Jewish Autonomous Oblast", "RU_YEV");
		countries.get("RU").put("Kabardino-Balkar Republic", "RU_KB");
		countries.get("RU").put("Kaliningrad Oblast", "RU_KGD");
		countries.get("RU").put("Kaluga Oblast", "RU_KLU");
		countries.get("RU").put("Kamchatka Krai", "RU_KAM");
		countries.get("RU").put("Karachay-Cherkess Republic", "RU_KC");
		countries.get("RU").put("Kemerovo Oblast", "RU_KEM");
		countries.get("RU").put("Khabarovsk Krai", "RU_KHA");
		countries.get("RU").put("Khanty-Mansi Autonomous Okrug—Yugra", "RU_KHM");
		countries.get("RU").put("Kirov Oblast", "RU_KIR");
		countries.get("RU").put("Komi Republic", "RU_KO");
		countries.get("RU").put("Kostroma Oblast", "RU_KOS");
		countries.get("RU").put("Krasnodar Krai", "RU_KDA");
		countries.get("RU").put("Krasnoyarsk Krai", "RU_KYA");
		countries.get("RU").put("Kurgan Oblast", "RU_KGN");
		countries.get("RU").put("Kursk Oblast", "RU_KRS");
		countries.get("RU").put("Leningrad Oblast", "RU_LEN");
		countries.get("RU").put("Lipetsk Oblast", "RU_LIP");
		countries.get("RU").put("Magadan Oblast", "RU_MAG");
		countries.get("RU").put("Mari El Republic", "RU_ME");
		countries.get("RU").put("Moscow", "RU_MOW");
		countries.get("RU").put("Moscow Oblast", "RU_MOS");
		countries.get("RU").put("Murmansk Oblast", "RU_MUR");
		countries.get("RU").put("Nenets Autonomous Okrug", "RU_NEN");
		countries.get("RU").put("Nizhny Novgorod Oblast", "RU_NIZ");
		countries.get("RU").put("Novgorod Oblast", "RU_NGR");
		countries.get("RU").put("Novosibirsk Oblast", "RU_NVS");
		countries.get("RU").put("Omsk Oblast", "RU_OMS");
		countries.get("RU").put("Orenburg Oblast", "RU_ORE");
		countries.get("RU").put("Oryol Oblast", "RU_ORL");
		countries.get("RU").put("Penza Oblast", "RU_PNZ");
		countries.get("RU").put("Perm Krai", "RU_PER");
		countries.get("RU").put("Primorsky Krai", "RU_PRI");
		countries.get("RU").put("Pskov Oblast", "RU_PSK");
		countries.get("RU").put("Republic of Adygea", "RU_AD");
		countries.get("RU").put("Republic of Bashkortostan", "RU_BA");
		countries.get("RU").put("Republic of Dagestan", "RU_DA");
		countries.get("RU").put("Republic of Ingushetia", "RU_IN");
		countries.get("RU").put("Republic of Kalmykia", "RU_KL");
		countries.get("RU").put("Republic of Karelia", "RU_KR");
		countries.get("RU").put("Republic of Khakassia", "RU_KK");
		countries.get("RU").put("Republic of Mordovia", "RU_MO");
		countries.get("RU").put("Republic of North Ossetia-Alania", "RU_SE");
		countries.get("RU").put("Republic of Tatarstan", "RU_TA");
		countries.get("RU").put("Rostov Oblast", "RU_ROS");
		countries.get("RU").put("Ryazan Oblast", "RU_RYA");
		countries.get("RU").put("Saint Petersburg", "RU_SPE");
		countries.get("RU").put("Sakha (Yakutia) Republic", "RU_SA");
		countries.get("RU").put("Sakhalin Oblast", "RU_SAK");
		countries.get("RU").put("Samara Oblast", "RU_SAM");
		countries.get("RU").put("Saratov Oblast", "RU_SAR");
		countries.get("RU").put("Smolensk Oblast", "RU_SMO");
		countries.get("RU").put("Stavropol Krai", "RU_STA");
		countries.get("RU").put("Sverdlovsk Oblast", "RU_SVE");
		countries.get("RU").put("Tambov Oblast", "RU_TAM");
		countries.get("RU").put("Tomsk Oblast", "RU_TOM");
		countries.get("RU").put("Tula Oblast", "RU_TUL");
		countries.get("RU").put("Tver Oblast", "RU_TVE");
		countries.get("RU").put("Tyumen Oblast", "RU_TYU");
		countries.get("RU").put("Tyva Republic", "RU_TY");
		countries.get("RU").put("Udmurt Republic", "RU_UD");
		countries.get("RU").put("Ulyanovsk Oblast", "RU_ULY");
		countries.get("RU").put("Vladimir Oblast", "RU_VLA");
		countries.get("RU").put("Volgograd Oblast", "RU_VGG");
		countries.get("RU").put("Vologda Oblast", "RU_VLG");
		countries.get("RU").put("Voronezh Oblast", "RU_VOR");
		countries.get("RU").put("Yamalo-Nenets Autonomous Okrug", "RU_YAN");
		countries.get("RU").put("Yaroslavl Oblast", "RU_YAR");
		countries.get("RU").put("Zabaykalsky Krai", "RU_ZAB");
		// The lake entry's key contains an apostrophe and parentheses, and its value uses the
		// three-letter suffix "RW_LKK".
		countries.put("RW", new TreeMap <String, String>());
		countries.get("RW").put("Eastern Province", "RW_ES");
		countries.get("RW").put("Kigali Province", "RW_KV");
		countries.get("RW").put("Northern Province", "RW_NO");
		countries.get("RW").put("Southern Province", "RW_SU");
		countries.get("RW").put("Western Province", "RW_OU");
		countries.get("RW").put("Lake Kivu (Rwanda's portion)", "RW_LKK");
		// A backtick (0x60) sorts below every lowercase letter. So "A`ana" iterates before
		// "Aiga-i-le-Tai", and "Gaga`emauga" before "Gagaifomauga". Lookups must use the same
		// backtick character, not an apostrophe.
		countries.put("WS", new TreeMap <String, String>());
		countries.get("WS").put("A`ana", "WS_AA");
		countries.get("WS").put("Aiga-i-le-Tai", "WS_AL");
		countries.get("WS").put("Atua", "WS_AT");
		countries.get("WS").put("Fa`asaleleaga", "WS_FA");
		countries.get("WS").put("Gaga`emauga", "WS_GE");
		countries.get("WS").put("Gagaifomauga", "WS_GI");
		countries.get("WS").put("Palauli", "WS_PA");
		countries.get("WS").put("Satupa`itea", "WS_SA");
		countries.get("WS").put("Tuamasaga", "WS_TU");
		countries.get("WS").put("Va`a-o-Fonoti", "WS_VF");
		countries.get("WS").put("Vaisigano", "WS_VS");
		// A leading backtick sits above every uppercase letter, so "`Asīr" iterates last in this
		// map, after "Tabūk". "Ash Sharqīyah" here uses ī, whereas the OM map uses plain i in "Ash
		// Sharqiyah", so the two strings are not equal.
		countries.put("SA", new TreeMap <String, String>());
		countries.get("SA").put("Al Bāhah", "SA_BA");
		countries.get("SA").put("Al Hudūd ash Shamāliyah", "SA_HS");
		countries.get("SA").put("Al Jawf", "SA_JF");
		countries.get("SA").put("Al Madīnah", "SA_MD");
		countries.get("SA").put("Al Qasīm", "SA_QS");
		countries.get("SA").put("Ar Riyād", "SA_RI");
		countries.get("SA").put("Ash Sharqīyah", "SA_SH");
		countries.get("SA").put("`Asīr", "SA_AS");
		countries.get("SA").put("Hā'il", "SA_HA");
		countries.get("SA").put("Jīzan", "SA_JZ");
		countries.get("SA").put("Makkah", "SA_MK");
		countries.get("SA").put("Najrān", "SA_NJ");
		countries.get("SA").put("Tabūk", "SA_TB");
		// 'é' is above 'o', so the K names iterate Kaffrine, Kaolack, Kolda, Kédougou, and
		// "Sédhiou" follows "Saint-Louis". A lookup with an unaccented "Kedougou" returns null.
		countries.put("SN", new TreeMap <String, String>());
		countries.get("SN").put("Dakar", "SN_DK");
		countries.get("SN").put("Diourbel", "SN_DB");
		countries.get("SN").put("Fatick", "SN_FK");
		countries.get("SN").put("Kaffrine", "SN_KF");
		countries.get("SN").put("Kaolack", "SN_KC");
		countries.get("SN").put("Kédougou", "SN_KG");
		countries.get("SN").put("Kolda", "SN_KO");
		countries.get("SN").put("Louga", "SN_LG");
		countries.get("SN").put("Matam", "SN_MT");
		countries.get("SN").put("Saint-Louis", "SN_ST");
		countries.get("SN").put("Sédhiou", "SN_SD");
		countries.get("SN").put("Tambacounda", "SN_TB");
		countries.get("SN").put("Thiès", "SN_TH");
		countries.get("SN").put("Ziguinchor", "SN_ZG");
		// Keys pair English and local district names. They sort on the English head, so "Central
		// Banat (…)" lands among the C names although added after Braničevo. "Šumadija (…)" begins
		// above ASCII and iterates last, after "Zlatibor (…)".
		countries.put("RS", new TreeMap <String, String>());
		countries.get("RS").put("Belgrade (Grad Beograd)", "RS_BG");
		countries.get("RS").put("Bor (Borski Okrug)", "RS_BO");
		countries.get("RS").put("Braničevo (Braničevski Okrug)", "RS_BR");
		countries.get("RS").put("Central Banat (Srednje-Banatski Okrug)", "RS_SD");
		countries.get("RS").put("Podunavlje (Podunavski Okrug)", "RS_PD");
		countries.get("RS").put("Jablanica (Jablanički Okrug)", "RS_JA");
		countries.get("RS").put("Kolubara (Kolubarski Okrug)", "RS_KB");
		countries.get("RS").put("Kosovo (Kosovski Okrug)", "RS_KO");
		countries.get("RS").put("Kosovsko-Mitrovica (Kosovsko-Mitrovački Okrug)", "RS_KM");
		countries.get("RS").put("Kosovsko-Pomoravlje (Kosovsko-Pomoravski Okrug)", "RS_KP");
		countries.get("RS").put("Mačva (Mačvanski Okrug)", "RS_MA");
		countries.get("RS").put("Moravica (Moravički Okrug)", "RS_MR");
		countries.get("RS").put("Nišava (Nišavski Okrug)", "RS_NS");
		countries.get("RS").put("North Bačka (Severno-Bački Okrug)", "RS_SC");
		countries.get("RS").put("North Banat (Severno-Banatski Okrug)", "RS_SN");
		countries.get("RS").put("Pčinja (Pčinjski Okrug)", "RS_PC");
		countries.get("RS").put("Peć (Pećki Okrug)", "RS_PE");
		countries.get("RS").put("Pirot (Pirotski Okrug)", "RS_PI");
		countries.get("RS").put("Pomoravlje (Pomoravski Okrug)", "RS_PM");
		countries.get("RS").put("Prizren (Prizrenski Okrug)", "RS_PZ");
		countries.get("RS").put("Rasina (Rasinski Okrug)", "RS_RN");
		countries.get("RS").put("Raška (Raški Okrug)", "RS_RS");
		countries.get("RS").put("South Bačka (Južno-Bački Okrug)", "RS_JC");
		countries.get("RS").put("South Banat (Južno-Banatski Okru)", "RS_JN");
		countries.get("RS").put("Srem (Sremski Okrug)", "RS_SM");
		countries.get("RS").put("Šumadija (Šumadijski Okrug)", "RS_SU");
		countries.get("RS").put("Toplica (Toplički Okrug)", "RS_TO");
		countries.get("RS").put("West Bačka (Zapadno-Bački Okrug)", "RS_ZC");
		countries.get("RS").put("Zaječar (Zaječarski Okrug)", "RS_ZJ");
		countries.get("RS").put("Zlatibor (Zlatiborski Okrug)", "RS_ZL");
		// Reservoir entries use three-letter or longer suffixes. Two values, "SG_UNR1" and
		// "SG_UNR2", end in a digit, so suffixes are not letters only.
		countries.put("SG", new TreeMap <String, String>());
		countries.get("SG").put("Central Singapore", "SG_CS");
		countries.get("SG").put("North East", "SG_NE");
		countries.get("SG").put("North West", "SG_NW");
		countries.get("SG").put("South East", "SG_SE");
		countries.get("SG").put("South West", "SG_SW");
		countries.get("SG").put("Badock Reservoir", "SG_BAR");
		countries.get("SG").put("Kranji Reservoir", "SG_KRR");
		countries.get("SG").put("Lower Pierce Reservoir", "SG_LPR");
		countries.get("SG").put("MacRitchie Reservoir", "SG_MRR");
		countries.get("SG").put("Murai Reservoir", "SG_MUR");
		countries.get("SG").put("Pandan Reservoir", "SG_PAR");
		countries.get("SG").put("Poyan Reservoir", "SG_POR");
		countries.get("SG").put("Un-named Reservoir 1", "SG_UNR1");
		countries.get("SG").put("Un-named Reservoir 2", "SG_UNR2");
		countries.get("SG").put("Sarimbun Reservoir", "SG_SAR");
		countries.get("SG").put("Seleter Reservoir", "SG_SER");
		countries.get("SG").put("Upper Pierce Reservoir", "SG_UPR");
		// Names here are stored without diacritics. A lookup must use the same plain spelling,
		// "Kosice" for example, to find its entry.
		countries.put("SK", new TreeMap <String, String>());
		countries.get("SK").put("Banska Bystrica", "SK_BC");
		countries.get("SK").put("Bratislava", "SK_BL");
		countries.get("SK").put("Kosice", "SK_KI");
		countries.get("SK").put("Nitra", "SK_NI");
		countries.get("SK").put("Presov", "SK_PV");
		countries.get("SK").put("Trencin", "SK_TC");
		countries.get("SK").put("Trnava", "SK_TA");
		countries.get("SK").put("Zilina", "SK_ZI");
		// "Goriška" maps to "SI_SP", "Obalno-kraška" to "SI_JP" and "Osrednjeslovenska" to
		// "SI_LJ", so suffixes here cannot be guessed from names.
		countries.put("SI", new TreeMap <String, String>());
		countries.get("SI").put("Gorenjska", "SI_GO");
		countries.get("SI").put("Goriška", "SI_SP");
		countries.get("SI").put("Jugovzhodna Slovenija", "SI_JS");
		countries.get("SI").put("Koroška", "SI_KO");
		countries.get("SI").put("Notranjsko-kraška", "SI_NO");
		countries.get("SI").put("Obalno-kraška", "SI_JP");
		countries.get("SI").put("Osrednjeslovenska", "SI_LJ");
		countries.get("SI").put("Podravska", "SI_PD");
		countries.get("SI").put("Pomurska", "SI_PM");
		countries.get("SI").put("Savinjska", "SI_SA");
		countries.get("SI").put("Spodnjeposavska", "SI_PS");
		countries.get("SI").put("Zasavska", "SI_ZS");
		// Includes one entry whose value is a bare two-letter string with no underscore. As with
		// other such entries, splitting it on "_" returns one part.
		countries.put("ZA", new TreeMap <String, String>());
		countries.get("ZA").put("Eastern Cape", "ZA_EC");
		countries.get("ZA").put("Prince Edward Islands", "ZA_PE");
		countries.get("ZA").put("Free State", "ZA_FS");
		countries.get("ZA").put("Gauteng", "ZA_GT");
		countries.get("ZA").put("KwaZulu-Natal", "ZA_NL");
		countries.get("ZA").put("Limpopo", "ZA_NP");
		countries.get("ZA").put("Mpumalanga", "ZA_MP");
		countries.get("ZA").put("Northern Cape", "ZA_NC");
		countries.get("ZA").put("North West", "ZA_NW");
		countries.get("ZA").put("Western Cape", "ZA_WC");
		countries.get("ZA").put("Lesotho", "LS");
		// Several suffixes use letters unrelated to the romanized name: Busan is "KR_PU" and Daegu
		// "KR_TG". The table is the only source for these codes.
		countries.put("KR", new TreeMap <String, String>());
		countries.get("KR").put("Busan", "KR_PU");
		countries.get("KR").put("Chungcheongbuk-do", "KR_GB");
		countries.get("KR").put("Chungcheongnam-do", "KR_GN");
		countries.get("KR").put("Daegu", "KR_TG");
		countries.get("KR").put("Daejeon", "KR_TJ");
		countries.get("KR").put("Gangwon-do", "KR_KW");
		countries.get("KR").put("Gwangju", "KR_KJ");
		countries.get("KR").put("Gyeonggi-do", "KR_KG");
		countries.get("KR").put("Gyeongsangbuk-do", "KR_KB");
		countries.get("KR").put("Gyeongsangnam-do", "KR_KN");
		countries.get("KR").put("Incheon", "KR_IN");
		countries.get("KR").put("Jeju-do", "KR_CJ");
		countries.get("KR").put("Jeollabuk-do", "KR_CB");
		countries.get("KR").put("Jeollanam-do", "KR_CN");
		countries.get("KR").put("Seoul", "KR_SO");
		countries.get("KR").put("Ulsan", "KR_UL");
		// All seventeen keys are English names with plain ASCII letters, so sorting here matches
		// ordinary alphabetical order.
		countries.put("ES", new TreeMap <String, String>());
		countries.get("ES").put("Andalusia", "ES_AN");
		countries.get("ES").put("Aragon", "ES_AR");
		countries.get("ES").put("Asturias", "ES_AS");
		countries.get("ES").put("Balearic Islands", "ES_PM");
		countries.get("ES").put("Basque Country", "ES_PV");
		countries.get("ES").put("Canary Islands", "ES_CN");
		countries.get("ES").put("Cantabria", "ES_CB");
		countries.get("ES").put("Castile and Leon", "ES_CL");
		countries.get("ES").put("Castile-La Mancha", "ES_CM");
		countries.get("ES").put("Catalonia", "ES_CT");
		countries.get("ES").put("Extremadura", "ES_EX");
		countries.get("ES").put("Galicia", "ES_GA");
		countries.get("ES").put("La Rioja", "ES_LO");
		countries.get("ES").put("Madrid", "ES_MD");
		countries.get("ES").put("Murcia", "ES_MU");
		countries.get("ES").put("Navarra", "ES_NA");
		countries.get("ES").put("Valencia", "ES_VC");
		// "Gampaha" maps to "LK_GQ" and "Puttalam" to "LK_PX", so even within a plain block suffix
		// letters are arbitrary strings.
		countries.put("LK", new TreeMap <String, String>());
		countries.get("LK").put("Ampara", "LK_AP");
		countries.get("LK").put("Anuradhapura", "LK_AD");
		countries.get("LK").put("Badulla", "LK_BD");
		countries.get("LK").put("Batticaloa", "LK_BC");
		countries.get("LK").put("Colombo", "LK_CO");
		countries.get("LK").put("Galle", "LK_GL");
		countries.get("LK").put("Gampaha", "LK_GQ");
		countries.get("LK").put("Hambantota", "LK_HB");
		countries.get("LK").put("Jaffna", "LK_JA");
		countries.get("LK").put("Kalutara", "LK_KT");
		countries.get("LK").put("Kandy", "LK_KY");
		countries.get("LK").put("Kegalle", "LK_KE");
		countries.get("LK").put("Kilinochchi", "LK_KL");
		countries.get("LK").put("Kurunegala", "LK_KG");
		countries.get("LK").put("Mannar", "LK_MB");
		countries.get("LK").put("Matale", "LK_MT");
		countries.get("LK").put("Matara", "LK_MH");
		countries.get("LK").put("Moneragala", "LK_MJ");
		countries.get("LK").put("Mullaitivu", "LK_MP");
		countries.get("LK").put("Nuwara Eliya", "LK_NW");
		countries.get("LK").put("Polonnaruwa", "LK_PR");
		countries.get("LK").put("Puttalam", "LK_PX");
		countries.get("LK").put("Ratnapura", "LK_RN");
		countries.get("LK").put("Trincomalee", "LK_TC");
		countries.get("LK").put("Vavuniya", "LK_VA");
		// "Para" iterates before "Paramaribo" as its prefix. Their suffixes, "SR_PR" and "SR_PM",
		// give no such ordering.
		countries.put("SR", new TreeMap <String, String>());
		countries.get("SR").put("Brokopondo", "SR_BR");
		countries.get("SR").put("Commewijne", "SR_CM");
		countries.get("SR").put("Coronie", "SR_CR");
		countries.get("SR").put("Marowijne", "SR_MA");
		countries.get("SR").put("Nickerie", "SR_NI");
		countries.get("SR").put("Para", "SR_PR");
		countries.get("SR").put("Paramaribo", "SR_PM");
		countries.get("SR").put("Saramacca", "SR_SA");
		countries.get("SR").put("Sipaliwini", "SR_SI");
		countries.get("SR").put("Wanica", "SR_WA");
		// The smallest inner maps have four entries, as here. Callers must not assume a minimum
		// size.
		countries.put("SZ", new TreeMap <String, String>());
		countries.get("SZ").put("Hhohho", "SZ_HH");
		countries.get("SZ").put("Lubombo", "SZ_LU");
		countries.get("SZ").put("Manzini", "SZ_MA");
		countries.get("SZ").put("Shiselweni", "SZ_SH");
		// Ä (U+00E4) is above 'o', so "Gotland" iterates before "Gävleborg". Ö names sit above all
		// ASCII capitals, so the order ends Uppsala, Värmland, Västerbotten, Västernorrland,
		// Västmanland, Västra Götaland, Örebro, Östergötland. "Dalarna" is "SE_KO".
		countries.put("SE", new TreeMap <String, String>());
		countries.get("SE").put("Blekinge", "SE_BL");
		countries.get("SE").put("Dalarna", "SE_KO");
		countries.get("SE").put("Gävleborg", "SE_GV");
		countries.get("SE").put("Gotland", "SE_GT");
		countries.get("SE").put("Halland", "SE_HA");
		countries.get("SE").put("Jämtland", "SE_JA");
		countries.get("SE").put("Jönköping", "SE_JO");
		countries.get("SE").put("Kalmar", "SE_KA");
		countries.get("SE").put("Kronoberg", "SE_KR");
		countries.get("SE").put("Norrbotten", "SE_NB");
		countries.get("SE").put("Örebro", "SE_OR");
		countries.get("SE").put("Östergötland", "SE_OG");
		countries.get("SE").put("Skåne", "SE_SN");
		countries.get("SE").put("Södermanland", "SE_SD");
		countries.get("SE").put("Stockholm", "SE_ST");
		countries.get("SE").put("Uppsala", "SE_UP");
		countries.get("SE").put("Värmland", "SE_VR");
		countries.get("SE").put("Västerbotten", "SE_VB");
		countries.get("SE").put("Västernorrland", "SE_VN");
		countries.get("SE").put("Västmanland", "SE_VM");
		countries.get("SE").put("Västra Götaland", "SE_VG");
		// Iteration ignores insertion order. "Appenzell Ausser-Rhoden" comes before "Appenzell
		// Inner-Rhoden", "Schwyz" before "Solothurn", and "Zug" before "Zürich" because 'u' is
		// below 'ü'.
		countries.put("CH", new TreeMap <String, String>());
		countries.get("CH").put("Aargau", "CH_AG");
		countries.get("CH").put("Appenzell Inner-Rhoden", "CH_AI");
		countries.get("CH").put("Appenzell Ausser-Rhoden", "CH_AR");
		countries.get("CH").put("Bern", "CH_BE");
		countries.get("CH").put("Basel-Landschaft", "CH_BL");
		countries.get("CH").put("Basel-Stadt", "CH_BS");
		countries.get("CH").put("Fribourg", "CH_FR");
		countries.get("CH").put("Genève", "CH_GE");
		countries.get("CH").put("Glarus", "CH_GL");
		countries.get("CH").put("Graubünden", "CH_GR");
		countries.get("CH").put("Jura", "CH_JU");
		countries.get("CH").put("Lucerne", "CH_LU");
		countries.get("CH").put("Neuchâtel", "CH_NE");
		countries.get("CH").put("Nidwalden", "CH_NW");
		countries.get("CH").put("Obwalden", "CH_OW");
		countries.get("CH").put("Sankt Gallen", "CH_SG");
		countries.get("CH").put("Schaffhausen", "CH_SH");
		countries.get("CH").put("Solothurn", "CH_SO");
		countries.get("CH").put("Schwyz", "CH_SZ");
		countries.get("CH").put("Thurgau", "CH_TG");
		countries.get("CH").put("Ticino", "CH_TI");
		countries.get("CH").put("Uri", "CH_UR");
		countries.get("CH").put("Vaud", "CH_VD");
		countries.get("CH").put("Valais", "CH_VS");
		countries.get("CH").put("Zürich", "CH_ZH");
		countries.get("CH").put("Zug", "CH_ZG");
		// "Damascus", "Dar`ā", "Dayr az Zawr" order by their third letters m, r, y. The escaped
		// key begins above every ASCII letter and so iterates last.
		countries.put("SY", new TreeMap <String, String>());
		countries.get("SY").put("Aleppo", "SY_HL");
		countries.get("SY").put("Al Hasakah", "SY_HA");
		countries.get("SY").put("Ar Raqqah", "SY_RA");
		countries.get("SY").put("As Suwaydā'", "SY_SU");
		countries.get("SY").put("Damascus", "SY_DI");
		countries.get("SY").put("Dar`ā", "SY_DR");
		countries.get("SY").put("Dayr az Zawr", "SY_DY");
		countries.get("SY").put("Hama", "SY_HM");
		countries.get("SY").put("Hims", "SY_HI");
		countries.get("SY").put("Idlib", "SY_ID");
		countries.get("SY").put("Latakia", "SY_LA");
		countries.get("SY").put("Quneitra", "SY_QU");
		countries.get("SY").put("Rif Dimashq", "SY_RD");
		countries.get("SY").put("\u0162ar\u0163\u016bs", "SY_TA");
		// Only four entries. Their suffixes mirror the names' first letters, unlike many other
		// blocks.
		countries.put("TW", new TreeMap <String, String>());
		countries.get("TW").put("Fukien", "TW_FK");
		countries.get("TW").put("Kaohsiung", "TW_KH");
		countries.get("TW").put("Taipei", "TW_TP");
		countries.get("TW").put("Taiwan", "TW_TW");
		// "Sughd" is stored as "TJ_SU". The UZ map also stores "TJ_SU" for a different name, so
		// one value can appear under two countries. A reverse lookup by value across all inner
		// maps can return more than one name.
		countries.put("TJ", new TreeMap <String, String>());
		countries.get("TJ").put("Gorno-Badakhshan", "TJ_BG");
		countries.get("TJ").put("Regions of Republican Subordination", "TJ_RR");
		countries.get("TJ").put("Khatlon", "TJ_KT");
		countries.get("TJ").put("Sughd", "TJ_SU");
		// Lake suffixes vary from three to four letters, for example "TZ_LKV" and "TZ_LKMY". "Lake
		// Malawi" maps here to "TZ_LKMW". The MW map also has a "Lake Malawi" key, and because the
		// two inner maps are separate objects, the entries never collide.
		countries.put("TZ", new TreeMap <String, String>());
		countries.get("TZ").put("Arusha", "TZ_AS");
		countries.get("TZ").put("Dar es Salaam", "TZ_DS");
		countries.get("TZ").put("Dodoma", "TZ_DO");
		countries.get("TZ").put("Iringa", "TZ_IR");
		countries.get("TZ").put("Kagera", "TZ_KR");
		countries.get("TZ").put("Kigoma", "TZ_KM");
		countries.get("TZ").put("Kilimanjaro", "TZ_KL");
		countries.get("TZ").put("Lindi", "TZ_LI");
		countries.get("TZ").put("Manyara", "TZ_MY");
		countries.get("TZ").put("Mara", "TZ_MA");
		countries.get("TZ").put("Mbeya", "TZ_MB");
		countries.get("TZ").put("Morogoro", "TZ_MO");
		countries.get("TZ").put("Mtwara", "TZ_MT");
		countries.get("TZ").put("Mwanza", "TZ_MW");
		countries.get("TZ").put("Pemba North", "TZ_PN");
		countries.get("TZ").put("Pemba South", "TZ_PS");
		countries.get("TZ").put("Pwani", "TZ_PW");
		countries.get("TZ").put("Rukwa", "TZ_RK");
		countries.get("TZ").put("Ruvuma", "TZ_RV");
		countries.get("TZ").put("Shinyanga", "TZ_SH");
		countries.get("TZ").put("Singida", "TZ_SD");
		countries.get("TZ").put("Tabora", "TZ_TB");
		countries.get("TZ").put("Tanga", "TZ_TN");
		countries.get("TZ").put("Zanzibar North", "TZ_ZN");
		countries.get("TZ").put("Zanzibar South and Central", "TZ_ZS");
		countries.get("TZ").put("Zanzibar West", "TZ_ZW");
		countries.get("TZ").put("Lake Victoria", "TZ_LKV");
		countries.get("TZ").put("Lake Natron", "TZ_LKN");
		countries.get("TZ").put("Lake Manyara", "TZ_LKMY");
		countries.get("TZ").put("Lake Kitangiri", "TZ_LKK");
		countries.get("TZ").put("Lake Eyasi", "TZ_LKE");
		countries.get("TZ").put("Lake Burungi", "TZ_LKB");
		countries.get("TZ").put("Lake Rukwa", "TZ_LKR");
		countries.get("TZ").put("Lake Sulunga", "TZ_LKS");
		countries.get("TZ").put("Lake Tanganyika", "TZ_LKT");
		countries.get("TZ").put("Lake Malawi", "TZ_LKMW");
		countries.get("TZ").put("Mtera Reservoir", "TZ_MR");
		// "Songkhla" precedes "Songkhla Lake" as its prefix. The lake's suffix, "TH_SGLK", has
		// four letters, while every other suffix here has two.
		countries.put("TH", new TreeMap <String, String>());
		countries.get("TH").put("Amnat Charoen", "TH_AC");
		countries.get("TH").put("Ang Thong", "TH_AT");
		countries.get("TH").put("Bangkok Metropolis", "TH_BM");
		countries.get("TH").put("Buri Ram", "TH_BR");
		countries.get("TH").put("Chachoengsao", "TH_CC");
		countries.get("TH").put("Chai Nat", "TH_CN");
		countries.get("TH").put("Chaiyaphum", "TH_CY");
		countries.get("TH").put("Chanthaburi", "TH_CT");
		countries.get("TH").put("Chiang Mai", "TH_CM");
		countries.get("TH").put("Chiang Rai", "TH_CR");
		countries.get("TH").put("Chon Buri", "TH_CB");
		countries.get("TH").put("Chumphon", "TH_CP");
		countries.get("TH").put("Kalasin", "TH_KL");
		countries.get("TH").put("Kamphaeng Phet", "TH_KP");
		countries.get("TH").put("Kanchanaburi", "TH_KN");
		countries.get("TH").put("Khon Kaen", "TH_KK");
		countries.get("TH").put("Krabi", "TH_KR");
		countries.get("TH").put("Lampang", "TH_LG");
		countries.get("TH").put("Lamphun", "TH_LN");
		countries.get("TH").put("Loei", "TH_LE");
		countries.get("TH").put("Lop Buri", "TH_LB");
		countries.get("TH").put("Mae Hong Son", "TH_MH");
		countries.get("TH").put("Maha Sarakham", "TH_MS");
		countries.get("TH").put("Mukdahan", "TH_MD");
		countries.get("TH").put("Nakhon Nayok", "TH_NN");
		countries.get("TH").put("Nakhon Pathom", "TH_NP");
		countries.get("TH").put("Nakhon Phanom", "TH_NF");
		countries.get("TH").put("Nakhon Ratchasima", "TH_NR");
		countries.get("TH").put("Nakhon Sawan", "TH_NS");
		countries.get("TH").put("Nakhon Si Thammarat", "TH_NT");
		countries.get("TH").put("Nan", "TH_NA");
		countries.get("TH").put("Narathiwat", "TH_NW");
		countries.get("TH").put("Nong Bua Lam Phu", "TH_NB");
		countries.get("TH").put("Nong Khai", "TH_NK");
		countries.get("TH").put("Nonthaburi", "TH_NO");
		countries.get("TH").put("Pathum Thani", "TH_PT");
		countries.get("TH").put("Pattani", "TH_PI");
		countries.get("TH").put("Phangnga", "TH_PG");
		countries.get("TH").put("Phatthalung", "TH_PL");
		countries.get("TH").put("Phayao", "TH_PY");
		countries.get("TH").put("Phetchabun", "TH_PH");
		countries.get("TH").put("Phetchaburi", "TH_PE");
		countries.get("TH").put("Phichit", "TH_PC");
		countries.get("TH").put("Phitsanulok", "TH_PS");
		countries.get("TH").put("Phrae", "TH_PR");
		countries.get("TH").put("Phra Nakhon Si Ayutthaya", "TH_PA");
		countries.get("TH").put("Phuket", "TH_PU");
		countries.get("TH").put("Prachin Buri", "TH_PB");
		countries.get("TH").put("Prachuap Khiri Khan", "TH_PK");
		countries.get("TH").put("Ranong", "TH_RN");
		countries.get("TH").put("Ratchaburi", "TH_RT");
		countries.get("TH").put("Rayong", "TH_RY");
		countries.get("TH").put("Roi Et", "TH_RE");
		countries.get("TH").put("Sa Kaeo", "TH_SK");
		countries.get("TH").put("Sakon Nakhon", "TH_SN");
		countries.get("TH").put("Samut Prakan", "TH_SP");
		countries.get("TH").put("Samut Sakhon", "TH_SS");
		countries.get("TH").put("Samut Songkhram", "TH_SM");
		countries.get("TH").put("Saraburi", "TH_SR");
		countries.get("TH").put("Satun", "TH_SA");
		countries.get("TH").put("Sing Buri", "TH_SB");
		countries.get("TH").put("Si Sa Ket", "TH_SI");
		countries.get("TH").put("Songkhla", "TH_SG");
		countries.get("TH").put("Sukhothai", "TH_SO");
		countries.get("TH").put("Suphan Buri", "TH_SH");
		countries.get("TH").put("Surat Thani", "TH_ST");
		countries.get("TH").put("Surin", "TH_SU");
		countries.get("TH").put("Tak", "TH_TK");
		countries.get("TH").put("Trang", "TH_TG");
		countries.get("TH").put("Trat", "TH_TT");
		countries.get("TH").put("Ubon Ratchathani", "TH_UR");
		countries.get("TH").put("Udon Thani", "TH_UN");
		countries.get("TH").put("Uthai Thani", "TH_UT");
		countries.get("TH").put("Uttaradit", "TH_UD");
		countries.get("TH").put("Yala", "TH_YL");
		countries.get("TH").put("Yasothon", "TH_YS");
		countries.get("TH").put("Songkhla Lake", "TH_SGLK");
		// "Équateur" begins with É (U+00C9), above every ASCII letter, so it iterates last, after
		// "Sud-Kivu". "Orientale" is stored as "CD_HC".
		countries.put("CD", new TreeMap <String, String>());
		countries.get("CD").put("Bandundu", "CD_BN");
		countries.get("CD").put("Bas-Congo", "CD_BC");
		countries.get("CD").put("Équateur", "CD_EQ");
		countries.get("CD").put("Kasaï-Occidental", "CD_KC");
		countries.get("CD").put("Kasaï-Oriental", "CD_KR");
		countries.get("CD").put("Katanga", "CD_KT");
		countries.get("CD").put("Kinshasa City", "CD_KN");
		countries.get("CD").put("Maniema", "CD_MN");
		countries.get("CD").put("Nord-Kivu", "CD_NK");
		countries.get("CD").put("Orientale", "CD_HC");
		countries.get("CD").put("Sud-Kivu", "CD_SK");
		// The last entry's value starts with "ID_", not "TL_", and its key holds a comma. "Lautém"
		// is "TL_BT", so the suffix again does not follow the name.
		countries.put("TL", new TreeMap <String, String>());
		countries.get("TL").put("Aileu", "TL_AL");
		countries.get("TL").put("Ainaro", "TL_AN");
		countries.get("TL").put("Ambeno", "TL_AM");
		countries.get("TL").put("Baucau", "TL_BC");
		countries.get("TL").put("Bobonaro", "TL_BB");
		countries.get("TL").put("Cova Lima", "TL_CL");
		countries.get("TL").put("Dili", "TL_DL");
		countries.get("TL").put("Ermera", "TL_ER");
		countries.get("TL").put("Lautém", "TL_BT");
		countries.get("TL").put("Liquiçá", "TL_LQ");
		countries.get("TL").put("Manatuto", "TL_MT");
		countries.get("TL").put("Manufahi", "TL_MF");
		countries.get("TL").put("Viqueque", "TL_VQ");
		countries.get("TL").put("Nusa Tenggara Timur, Indonesia", "ID_NT");
		// Space sorts below letters, so the S names run San Fernando, San Juan-Laventille, Sangre
		// Grande, Siparia. "Eastern Tobago" iterates before "Western Tobago", though it is added
		// after it.
		countries.put("TT", new TreeMap <String, String>());
		countries.get("TT").put("Arima", "TT_AR");
		countries.get("TT").put("Chaguanas", "TT_CH");
		countries.get("TT").put("Couva-Tabaquite-Talparo", "TT_CT");
		countries.get("TT").put("Diego Martin", "TT_DM");
		countries.get("TT").put("Mayaro-Rio Claro", "TT_MR");
		countries.get("TT").put("Penal-Debe", "TT_PD");
		countries.get("TT").put("Point Fortin", "TT_PF");
		countries.get("TT").put("Port of Spain", "TT_PS");
		countries.get("TT").put("Princes Town", "TT_PT");
		countries.get("TT").put("San Fernando", "TT_SF");
		countries.get("TT").put("Sangre Grande", "TT_SN");
		countries.get("TT").put("San Juan-Laventille", "TT_SL");
		countries.get("TT").put("Siparia", "TT_SI");
		countries.get("TT").put("Tunapuna-Piarco", "TT_TP");
		countries.get("TT").put("Western Tobago", "TT_WT");
		countries.get("TT").put("Eastern Tobago", "TT_ET");
		// 'é' is above 'i', so the B names iterate Ben Arous, Bizerte, Béja. "Médenine" follows
		// "Monastir", and "Gabès" precedes "Gafsa" because 'b' is below 'f'.
		countries.put("TN", new TreeMap <String, String>());
		countries.get("TN").put("Ariana", "TN_AN");
		countries.get("TN").put("Béja", "TN_BJ");
		countries.get("TN").put("Ben Arous", "TN_BA");
		countries.get("TN").put("Bizerte", "TN_BZ");
		countries.get("TN").put("Gabès", "TN_GB");
		countries.get("TN").put("Gafsa", "TN_GF");
		countries.get("TN").put("Jendouba", "TN_JE");
		countries.get("TN").put("Kairouan", "TN_KR");
		countries.get("TN").put("Kassérine", "TN_KS");
		countries.get("TN").put("Kebili", "TN_KB");
		countries.get("TN").put("Le Kef", "TN_KF");
		countries.get("TN").put("Mahdia", "TN_MH");
		countries.get("TN").put("Manouba", "TN_MN");
		countries.get("TN").put("Médenine", "TN_ME");
		countries.get("TN").put("Monastir", "TN_MS");
		countries.get("TN").put("Nabeul", "TN_NB");
		countries.get("TN").put("Sfax", "TN_SF");
		countries.get("TN").put("Sidi Bou Zid", "TN_SZ");
		countries.get("TN").put("Siliana", "TN_SL");
		countries.get("TN").put("Sousse", "TN_SS");
		countries.get("TN").put("Tataouine", "TN_TA");
		countries.get("TN").put("Tozeur", "TN_TO");
		countries.get("TN").put("Tunis", "TN_TU");
		countries.get("TN").put("Zaghouan", "TN_ZA");
		// Turkish letters sit above ASCII. "Ağri" iterates after "Aydın" because ğ (U+011F)
		// outranks 'y'. The end of the map runs Zonguldak, Çanakkale, Çankırı, Çorum, İstanbul,
		// İzmir, then the two escaped Ş names. A dotted-I lookup "Istanbul" returns null.
		countries.put("TR", new TreeMap <String, String>());
		countries.get("TR").put("Adana", "TR_AA");
		countries.get("TR").put("Adıyaman", "TR_AD");
		countries.get("TR").put("Afyonkarahisar (Afyon)", "TR_AF");
		countries.get("TR").put("Ağri", "TR_AG");
		countries.get("TR").put("Aksaray", "TR_AK");
		countries.get("TR").put("Amasya", "TR_AM");
		countries.get("TR").put("Ankara", "TR_AN");
		countries.get("TR").put("Antalya", "TR_AL");
		countries.get("TR").put("Ardahan", "TR_AR");
		countries.get("TR").put("Artvin", "TR_AV");
		countries.get("TR").put("Aydın", "TR_AY");
		countries.get("TR").put("Balıkesir", "TR_BK");
		countries.get("TR").put("Bartın", "TR_BR");
		countries.get("TR").put("Batman", "TR_BM");
		countries.get("TR").put("Bayburt", "TR_BB");
		countries.get("TR").put("Bilecik", "TR_BC");
		countries.get("TR").put("Bingöl", "TR_BG");
		countries.get("TR").put("Bitlis", "TR_BT");
		countries.get("TR").put("Bolu", "TR_BL");
		countries.get("TR").put("Burdur", "TR_BD");
		countries.get("TR").put("Bursa", "TR_BU");
		countries.get("TR").put("Çanakkale", "TR_CK");
		countries.get("TR").put("Çankırı", "TR_CI");
		countries.get("TR").put("Çorum", "TR_CM");
		countries.get("TR").put("Denizli", "TR_DN");
		countries.get("TR").put("Diyarbakır", "TR_DY");
		countries.get("TR").put("Düzce", "TR_DU");
		countries.get("TR").put("Edirne", "TR_ED");
		countries.get("TR").put("Elazığ", "TR_EG");
		countries.get("TR").put("Erzincan", "TR_EN");
		countries.get("TR").put("Erzurum", "TR_EM");
		countries.get("TR").put("Eski\u015fehir", "TR_ES");
		countries.get("TR").put("Gaziantep", "TR_GA");
		countries.get("TR").put("Giresun", "TR_GI");
		countries.get("TR").put("Gümü\u015fhane", "TR_GU");
		countries.get("TR").put("Hakkari", "TR_HK");
		countries.get("TR").put("Hatay", "TR_HT");
		countries.get("TR").put("Iğdir", "TR_IG");
		countries.get("TR").put("Isparta", "TR_IP");
		countries.get("TR").put("İstanbul", "TR_IB");
		countries.get("TR").put("İzmir", "TR_IZ");
		countries.get("TR").put("Kahramanmara\u015f", "TR_KM");
		countries.get("TR").put("Karabük", "TR_KB");
		countries.get("TR").put("Karaman", "TR_KR");
		countries.get("TR").put("Kars", "TR_KA");
		countries.get("TR").put("Kastamonu", "TR_KS");
		countries.get("TR").put("Kayseri", "TR_KY");
		countries.get("TR").put("Kilis", "TR_KI");
		countries.get("TR").put("Kırıkkale", "TR_KK");
		countries.get("TR").put("Kırklareli", "TR_KL");
		countries.get("TR").put("Kır\u015fehir", "TR_KH");
		countries.get("TR").put("Kocaeli", "TR_KC");
		countries.get("TR").put("Konya", "TR_KO");
		countries.get("TR").put("Kütahya", "TR_KU");
		countries.get("TR").put("Malatya", "TR_ML");
		countries.get("TR").put("Manisa", "TR_MN");
		countries.get("TR").put("Mardin", "TR_MR");
		countries.get("TR").put("Mersin", "TR_IC");
		countries.get("TR").put("Muğla", "TR_MG");
		countries.get("TR").put("Mu\u015f", "TR_MS");
		countries.get("TR").put("Nev\u015fehir", "TR_NV");
		countries.get("TR").put("Niğde", "TR_NG");
		countries.get("TR").put("Ordu", "TR_OR");
		countries.get("TR").put("Osmaniye", "TR_OS");
		countries.get("TR").put("Rize", "TR_RI");
		countries.get("TR").put("Sakarya", "TR_SK");
		countries.get("TR").put("Samsun", "TR_SS");
		countries.get("TR").put("\u015eanlıurfa", "TR_SU");
		countries.get("TR").put("Siirt", "TR_SI");
		countries.get("TR").put("Sinop", "TR_SP");
		countries.get("TR").put("\u015eırnak", "TR_SR");
		countries.get("TR").put("Sivas", "TR_SV");
		countries.get("TR").put("Tekirdağ", "TR_TG");
		countries.get("TR").put("Tokat", "TR_TT");
		countries.get("TR").put("Trabzon", "TR_TB");
		countries.get("TR").put("Tunceli", "TR_TC");
		countries.get("TR").put("U\u015fak", "TR_US");
		countries.get("TR").put("Van", "TR_VA");
		countries.get("TR").put("Yalova", "TR_YL");
		countries.get("TR").put("Yozgat", "TR_YZ");
		countries.get("TR").put("Zonguldak", "TR_ZO");
		// Five entries, one written with an escape. Like the literal names, it is compiled to
		// ordinary characters.
		countries.put("TM", new TreeMap <String, String>());
		countries.get("TM").put("Ahal", "TM_AL");
		countries.get("TM").put("Balkan", "TM_BA");
		countries.get("TM").put("Da\u015foguz", "TM_DA");
		countries.get("TM").put("Lebap", "TM_LE");
		countries.get("TM").put("Mary", "TM_MA");
		// Apostrophes sort below letters, so "L'viv" iterates before "Luhans'k". "Chernihiv"
		// precedes "Chernivts" since 'h' is below 'v'. "Crimea" is stored as "UA_KR".
		countries.put("UA", new TreeMap <String, String>());
		countries.get("UA").put("Cherkasy", "UA_CK");
		countries.get("UA").put("Chernihiv", "UA_CH");
		countries.get("UA").put("Chernivts", "UA_CV");
		countries.get("UA").put("Crimea", "UA_KR");
		countries.get("UA").put("Dnipropetrovs'k", "UA_DP");
		countries.get("UA").put("Donets'k", "UA_DT");
		countries.get("UA").put("Ivano-Frankivs'k", "UA_IF");
		countries.get("UA").put("Kharkiv", "UA_KK");
		countries.get("UA").put("Kherson", "UA_KS");
		countries.get("UA").put("Khmel'nyts'kyy", "UA_KM");
		countries.get("UA").put("Kiev", "UA_KV");
		countries.get("UA").put("Kirovohrad", "UA_KH");
		countries.get("UA").put("Luhans'k", "UA_LH");
		countries.get("UA").put("L'viv", "UA_LV");
		countries.get("UA").put("Mykolayiv", "UA_MY");
		countries.get("UA").put("Odessa", "UA_OD");
		countries.get("UA").put("Poltava", "UA_PL");
		countries.get("UA").put("Rivne", "UA_RV");
		countries.get("UA").put("Sumy", "UA_SM");
		countries.get("UA").put("Ternopil'", "UA_TP");
		countries.get("UA").put("Transcarpathia (Zakarpattia)", "UA_ZK");
		countries.get("UA").put("Vinnytsya", "UA_VI");
		countries.get("UA").put("Volyn", "UA_VO");
		countries.get("UA").put("Zaporizhzhya", "UA_ZP");
		countries.get("UA").put("Zhytomyr", "UA_ZT");
		countries.put("AE", new TreeMap <String, String>());
		countries.get("AE").put("Abu Dhabi", "AE_AZ");
		countries.get("AE").put("Ajman", "AE_AJ");
		countries.get("AE").put("Dubai", "AE_DU");
		countries.get("AE").put("Fujairah", "AE_FU");
		countries.get("AE").put("Ras Al Khaimah", "AE_RK");
		countries.get("AE").put("Sharjah", "AE_SH");
		countries.get("AE").put("Umm Al Quwain", "AE_UQ");
		// Values mix "GB_UK"-prefixed three-letter suffixes with bare two-letter strings such as
		// "IE". "North West" iterates before "Northern Ireland" because space is below 'e'. "East
		// Midlands" precedes "East of England" because 'M' is below 'o'.
		countries.put("GB", new TreeMap <String, String>());
		countries.get("GB").put("North East", "GB_UKC");
		countries.get("GB").put("North West", "GB_UKD");
		countries.get("GB").put("Yorkshire and the Humber", "GB_UKE");
		countries.get("GB").put("East Midlands", "GB_UKF");
		countries.get("GB").put("West Midlands", "GB_UKG");
		countries.get("GB").put("East of England", "GB_UKH");
		countries.get("GB").put("London", "GB_UKI");
		countries.get("GB").put("South East", "GB_UKJ");
		countries.get("GB").put("South West", "GB_UKK");
		countries.get("GB").put("Wales", "GB_UKL");
		countries.get("GB").put("Scotland", "GB_UKM");
		countries.get("GB").put("Northern Ireland", "GB_UKN");
		countries.get("GB").put("Ireland", "IE");
		countries.get("GB").put("Isle of Man", "IM");
		countries.get("GB").put("Jersey", "JE");
		countries.get("GB").put("Guernsey", "GG");
		// These entries match the previous block name for name and value. They still go into a new
		// TreeMap, so the two inner maps are distinct objects, and a change made through
		// getStateMap to one leaves the other as it is.
		countries.put("US", new TreeMap <String, String>());
		countries.get("US").put("Alabama", "AL");
		countries.get("US").put("Alaska", "AK");
		countries.get("US").put("Arizona", "AZ");
		countries.get("US").put("Arkansas", "AR");
		countries.get("US").put("California", "CA");
		countries.get("US").put("Colorado", "CO");
		countries.get("US").put("Connecticut", "CT");
		countries.get("US").put("Delaware", "DE");
		countries.get("US").put("District of Columbia", "DC");
		countries.get("US").put("Florida", "FL");
		countries.get("US").put("Georgia", "GA");
		countries.get("US").put("Hawaii", "HI");
		countries.get("US").put("Idaho", "ID");
		countries.get("US").put("Illinois", "IL");
		countries.get("US").put("Indiana", "IN");
		countries.get("US").put("Iowa", "IA");
		countries.get("US").put("Kansas", "KS");
		countries.get("US").put("Kentucky", "KY");
		countries.get("US").put("Louisiana", "LA");
		countries.get("US").put("Maine", "ME");
		countries.get("US").put("Maryland", "MD");
		countries.get("US").put("Massachusetts", "MA");
		countries.get("US").put("Michigan", "MI");
		countries.get("US").put("Minnesota", "MN");
		countries.get("US").put("Mississippi", "MS");
		countries.get("US").put("Missouri", "MO");
		countries.get("US").put("Montana", "MT");
		countries.get("US").put("Nebraska", "NE");
		countries.get("US").put("Nevada", "NV");
		countries.get("US").put("New Hampshire", "NH");
		countries.get("US").put("New Jersey", "NJ");
		countries.get("US").put("New Mexico", "NM");
		countries.get("US").put("New York", "NY");
		countries.get("US").put("North Carolina", "NC");
		countries.get("US").put("North Dakota", "ND");
		countries.get("US").put("Ohio", "OH");
		countries.get("US").put("Oklahoma", "OK");
		countries.get("US").put("Oregon", "OR");
		countries.get("US").put("Pennsylvania", "PA");
		countries.get("US").put("Rhode Island", "RI");
		countries.get("US").put("South Carolina", "SC");
		countries.get("US").put("South Dakota", "SD");
		countries.get("US").put("Tennessee", "TN");
		countries.get("US").put("Texas", "TX");
		countries.get("US").put("Utah", "UT");
		countries.get("US").put("Vermont", "VT");
		countries.get("US").put("Virginia", "VA");
		countries.get("US").put("Washington", "WA");
		countries.get("US").put("West Virginia", "WV");
		countries.get("US").put("Wisconsin", "WI");
		countries.get("US").put("Wyoming", "WY");
		// "Flores" iterates before "Florida" because 'e' is below 'i'. At R the order is Rivera,
		// Rocha, Río Negro, since 'í' is above 'o'.
		countries.put("UY", new TreeMap <String, String>());
		countries.get("UY").put("Artigas", "UY_AR");
		countries.get("UY").put("Canelones", "UY_CA");
		countries.get("UY").put("Cerro Largo", "UY_CL");
		countries.get("UY").put("Colonia", "UY_CO");
		countries.get("UY").put("Durazno", "UY_DU");
		countries.get("UY").put("Flores", "UY_FS");
		countries.get("UY").put("Florida", "UY_FD");
		countries.get("UY").put("Lavalleja", "UY_LA");
		countries.get("UY").put("Maldonado", "UY_MA");
		countries.get("UY").put("Montevideo", "UY_MO");
		countries.get("UY").put("Paysandú", "UY_PA");
		countries.get("UY").put("Río Negro", "UY_RN");
		countries.get("UY").put("Rivera", "UY_RV");
		countries.get("UY").put("Rocha", "UY_RO");
		countries.get("UY").put("Salto", "UY_SA");
		countries.get("UY").put("San José", "UY_SJ");
		countries.get("UY").put("Soriano", "UY_SO");
		countries.get("UY").put("Tacuarembó", "UY_TA");
		countries.get("UY").put("Treinta y Tres", "UY_TT");
		// "Tashkent" precedes "Tashkent City". "Aral Sea" uses the three-letter "UZ_ARS", "Xorazm"
		// is "UZ_KH", and one value carries the "TJ_" prefix instead of "UZ_".
		countries.put("UZ", new TreeMap <String, String>());
		countries.get("UZ").put("Andijon", "UZ_AN");
		countries.get("UZ").put("Buxoro", "UZ_BU");
		countries.get("UZ").put("Farg`ona", "UZ_FA");
		countries.get("UZ").put("Jizzax", "UZ_JI");
		countries.get("UZ").put("Karakalpakstan", "UZ_QR");
		countries.get("UZ").put("Kashkadarya", "UZ_QA");
		countries.get("UZ").put("Namangan", "UZ_NG");
		countries.get("UZ").put("Navoi", "UZ_NW");
		countries.get("UZ").put("Samarkand", "UZ_SA");
		countries.get("UZ").put("Sirdaryo", "UZ_SI");
		countries.get("UZ").put("Surxondaryo", "UZ_SU");
		countries.get("UZ").put("Tashkent", "UZ_TA");
		countries.get("UZ").put("Tashkent City", "UZ_TK");
		countries.get("UZ").put("Xorazm", "UZ_KH");
		countries.get("UZ").put("Tajikistan enclave", "TJ_SU");
		countries.get("UZ").put("Aral Sea", "UZ_ARS");
		// Accented names such as "Pénama", "Shéfa" and "Taféa" must be looked up with their
		// accents. An unaccented spelling finds nothing in this TreeMap.
		countries.put("VU", new TreeMap <String, String>());
		countries.get("VU").put("Malampa", "VU_ML");
		countries.get("VU").put("Pénama", "VU_PM");
		countries.get("VU").put("Sanma", "VU_SN");
		countries.get("VU").put("Shéfa", "VU_SE");
		countries.get("VU").put("Taféa", "VU_TF");
		countries.get("VU").put("Torba", "VU_TR");
		// 'é' is above 'i' and 'o', so "Miranda" and "Monagas" iterate before "Mérida". The final
		// two entries hold bare two-letter values, without an underscore or the "VE" prefix.
		countries.put("VE", new TreeMap <String, String>());
		countries.get("VE").put("Amazonas", "VE_AM");
		countries.get("VE").put("Anzoátegui", "VE_AN");
		countries.get("VE").put("Apure", "VE_AP");
		countries.get("VE").put("Aragua", "VE_AR");
		countries.get("VE").put("Barinas", "VE_BA");
		countries.get("VE").put("Bolivar", "VE_BO");
		countries.get("VE").put("Carabobo", "VE_CA");
		countries.get("VE").put("Cojedes", "VE_CO");
		countries.get("VE").put("Delta Amacuro", "VE_DA");
		countries.get("VE").put("Distrito Capital", "VE_DF");
		countries.get("VE").put("Falcón", "VE_FA");
		countries.get("VE").put("Guárico", "VE_GU");
		countries.get("VE").put("Lara", "VE_LA");
		countries.get("VE").put("Mérida", "VE_ME");
		countries.get("VE").put("Miranda", "VE_MI");
		countries.get("VE").put("Monagas", "VE_MO");
		countries.get("VE").put("Neuva Esparta", "VE_NE");
		countries.get("VE").put("Portuguesa", "VE_PO");
		countries.get("VE").put("Sucre", "VE_SU");
		countries.get("VE").put("Táchira", "VE_TA");
		countries.get("VE").put("Trujillo", "VE_TR");
		countries.get("VE").put("Vargas", "VE_VA");
		countries.get("VE").put("Yaracuy", "VE_YA");
		countries.get("VE").put("Zulia", "VE_ZU");
		countries.get("VE").put("Dependencias Federales", "VE_DP");
		countries.get("VE").put("Netherland Antilles", "AN");
		countries.get("VE").put("Aruba", "AW");
		// Space sorts below letters, so the H names iterate Ha Giang, Ha Nam, Ha Tay, Ha Tinh, Hai
		// Duong, Haiphong, Hanoi, Hau Giang. Names are stored without Vietnamese diacritics.
		countries.put("VN", new TreeMap <String, String>());
		countries.get("VN").put("An Giang", "VN_AG");
		countries.get("VN").put("Bac Can", "VN_BK");
		countries.get("VN").put("Bac Giang", "VN_BG");
		countries.get("VN").put("Bac Lieu", "VN_BL");
		countries.get("VN").put("Bac Ninh", "VN_BN");
		countries.get("VN").put("Ba Ria-Vung Tau", "VN_BV");
		countries.get("VN").put("Ben Tre", "VN_BR");
		countries.get("VN").put("Binh Dinh", "VN_BD");
		countries.get("VN").put("Binh Duong", "VN_BI");
		countries.get("VN").put("Binh Phuoc", "VN_BP");
		countries.get("VN").put("Binh Thuan", "VN_BU");
		countries.get("VN").put("Ca Mau", "VN_CM");
		countries.get("VN").put("Can Tho", "VN_CN");
		countries.get("VN").put("Cao Bang", "VN_CB");
		countries.get("VN").put("Dac Lac", "VN_DC");
		countries.get("VN").put("Dac Nong", "VN_DO");
		countries.get("VN").put("Da Nang", "VN_DA");
		countries.get("VN").put("Dien Bien", "VN_DB");
		countries.get("VN").put("Dong Nai", "VN_DN");
		countries.get("VN").put("Dong Thap", "VN_DT");
		countries.get("VN").put("Gia Lai", "VN_GL");
		countries.get("VN").put("Ha Giang", "VN_HG");
		countries.get("VN").put("Hai Duong", "VN_HD");
		countries.get("VN").put("Haiphong", "VN_HP");
		countries.get("VN").put("Ha Nam", "VN_HM");
		countries.get("VN").put("Hanoi", "VN_HN");
		countries.get("VN").put("Ha Tay", "VN_HA");
		countries.get("VN").put("Ha Tinh", "VN_HT");
		countries.get("VN").put("Hau Giang", "VN_HU");
		countries.get("VN").put("Hoa Binh", "VN_HO");
		countries.get("VN").put("Ho Chi Minh", "VN_HC");
		countries.get("VN").put("Hung Yen", "VN_HY");
		countries.get("VN").put("Khanh Hoa", "VN_KH");
		countries.get("VN").put("Kien Giang", "VN_KG");
		countries.get("VN").put("Kon Tum", "VN_KT");
		countries.get("VN").put("Lai Chau", "VN_LI");
		countries.get("VN").put("Lam Dong", "VN_LD");
		countries.get("VN").put("Lang Son", "VN_LS");
		countries.get("VN").put("Lao Cai", "VN_LO");
		countries.get("VN").put("Long An", "VN_LA");
		countries.get("VN").put("Nam Dinh", "VN_ND");
		countries.get("VN").put("Nghe An", "VN_NA");
		countries.get("VN").put("Ninh Binh", "VN_NB");
		countries.get("VN").put("Ninh Thuan", "VN_NT");
		countries.get("VN").put("Phu Tho", "VN_PT");
		countries.get("VN").put("Phu Yen", "VN_PY");
		countries.get("VN").put("Quang Binh", "VN_QB");
		countries.get("VN").put("Quang Nam", "VN_QM");
		countries.get("VN").put("Quang Ngai", "VN_QG");
		countries.get("VN").put("Quang Ninh", "VN_QN");
		countries.get("VN").put("Quang Tri", "VN_QT");
		countries.get("VN").put("Soc Trang", "VN_ST");
		countries.get("VN").put("Son La", "VN_SL");
		countries.get("VN").put("Tay Ninh", "VN_TN");
		countries.get("VN").put("Thai Binh", "VN_TB");
		countries.get("VN").put("Thai Nguyen", "VN_TY");
		countries.get("VN").put("Thanh Hoa", "VN_TH");
		countries.get("VN").put("Thua Thien-Hue", "VN_TT");
		countries.get("VN").put("Tien Giang", "VN_TG");
		countries.get("VN").put("Tra Vinh", "VN_TV");
		countries.get("VN").put("Tuyen Quang", "VN_TQ");
		countries.get("VN").put("Vinh Long", "VN_VL");
		countries.get("VN").put("Vinh Phuc", "VN_VC");
		countries.get("VN").put("Yen Bai", "VN_YB");
		// Apostrophe (0x27) is below 'A', so "'Amran" iterates first. Backtick (0x60) is above
		// every capital, so "`Adan" iterates last, although it is added first.
		countries.put("YE", new TreeMap <String, String>());
		countries.get("YE").put("`Adan", "YE_AD");
		countries.get("YE").put("Abyan", "YE_AB");
		countries.get("YE").put("Al Bayda'", "YE_BA");
		countries.get("YE").put("Al Dali'", "YE_DL");
		countries.get("YE").put("Al Hudaydah", "YE_HU");
		countries.get("YE").put("Al Jawf", "YE_JA");
		countries.get("YE").put("Al Mahrah", "YE_MR");
		countries.get("YE").put("Al Mahwit", "YE_MW");
		countries.get("YE").put("Amanat Al Asimah", "YE_AA");
		countries.get("YE").put("'Amran", "YE_AM");
		countries.get("YE").put("Dhamar", "YE_DH");
		countries.get("YE").put("Hadramaut", "YE_HD");
		countries.get("YE").put("Hajjah", "YE_HJ");
		countries.get("YE").put("Ibb", "YE_IB");
		countries.get("YE").put("Lahij", "YE_LA");
		countries.get("YE").put("Ma'rib", "YE_MA");
		countries.get("YE").put("Raymah", "YE_RM");
		countries.get("YE").put("Sa`dah", "YE_SD");
		countries.get("YE").put("San`a'", "YE_SN");
		countries.get("YE").put("Shabwah", "YE_SH");
		countries.get("YE").put("Ta`izz", "YE_TA");
		// Hyphen is below 'e', so "North-Western" iterates before "Northern". "Central" is also a
		// key in the PG and PY maps, each time with its own country's value.
		countries.put("ZM", new TreeMap <String, String>());
		countries.get("ZM").put("Central", "ZM_CE");
		countries.get("ZM").put("Copperbelt", "ZM_CO");
		countries.get("ZM").put("Eastern", "ZM_EA");
		countries.get("ZM").put("Luapula", "ZM_LP");
		countries.get("ZM").put("Lusaka", "ZM_LS");
		countries.get("ZM").put("Northern", "ZM_NO");
		countries.get("ZM").put("North-Western", "ZM_NW");
		countries.get("ZM").put("Southern", "ZM_SO");
		countries.get("ZM").put("Western", "ZM_WE");
		// Last block. "Mashonaland Central/East/West" iterate before "Masvingo" because 'h' is
		// below 'v', and "Matabeleland North/South" follow. When the method returns, every country
		// key it put holds its filled inner map.
		countries.put("ZW", new TreeMap <String, String>());
		countries.get("ZW").put("Bulawayo", "ZW_BU");
		countries.get("ZW").put("Harare", "ZW_HA");
		countries.get("ZW").put("Manicaland", "ZW_MA");
		countries.get("ZW").put("Mashonaland Central", "ZW_MC");
		countries.get("ZW").put("Mashonaland East", "ZW_ME");
		countries.get("ZW").put("Mashonaland West", "ZW_MW");
		countries.get("ZW").put("Masvingo", "ZW_MV");
		countries.get("ZW").put("Matabeleland North", "ZW_MN");
		countries.get("ZW").put("Matabeleland South", "ZW_MS");
		countries.get("ZW").put("Midlands", "ZW_MI");
	}

	/**
	 * Returns the static cmap itself, not a copy, so a caller's changes are seen by every other
	 * caller. Any later change to the map is visible through a reference obtained earlier.
	 */
	public static Map <String, String> getCountryMap() {
		return cmap;
	}

	/**
	 * Returns the static rmap object directly. Like getCountryMap, it gives shared access to one
	 * TreeMap, whose iteration is in String.compareTo key order.
	 */
	public static Map <String, String> getReverseCountryMap() {
		return rmap;
	}

	/**
	 * Looks up the inner map by exact, case-sensitive key: "LT" finds the Lithuanian table, while
	 * "lt" or "LTU" return null. The returned map is the stored object, so a put on it changes
	 * what every later call sees.
	 */
	public static Map <String, String> getStateMap(String country) {
		// TreeMap.get returns null for a key that was never put and throws NullPointerException
		// for a null argument under natural ordering. Callers must check the result before
		// iterating it. For "LU", the result iterates Diekirch, Grevenmacher, Luxembourg.
		return countries.get(country);

	}
}
