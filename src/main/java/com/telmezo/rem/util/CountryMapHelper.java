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
		countries.get("BR").put("Mato Gross", "BR_MT" );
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
		countries.get("CZ").put("Karlovarský ", "CZ_KA" );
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
		countries.get("SV").put("Belize", "BZ_BZ" );
		countries.get("SV").put("Cayo", "BZ_CY" );
		countries.get("SV").put("Corozal", "BZ_CZ" );
		countries.get("SV").put("Orange Walk", "BZ_OW" );
		countries.get("SV").put("Stann Creek", "BZ_SC" );
		countries.get("SV").put("Toledo", "BZ_TO" );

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
		countries.get("IL").put("Palestinian Territories", "PS_WE" );
		countries.get("IL").put("Palestinian Territories", "PS_GZ" );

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

}
