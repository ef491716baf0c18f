/*
 * Holds fixed lookup tables in static fields shared by every caller: a nested table that maps a
 * two-letter country key to a sorted table of subdivision display names and their code strings,
 * plus two flat maps. initialize2 fills the nested table one country at a time. For each country
 * it first puts an empty inner TreeMap under the key, then adds name-to-code entries through
 * countries.get, so the put must come before the gets. The public getters hand back the stored map
 * objects themselves, so every caller reads and can change the same shared data. Lookups are exact
 * and case-sensitive.
 */
package com.telmezo.rem.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * All members are static and no constructor is declared, so the language supplies a public
 * no-argument one. An instance carries no state of its own, and every getter reads the class-level
 * maps whether or not an instance exists.
 */
public class CountryMapHelper {

	/**
	 * Returned as the same object by getCountryMap, so any put or remove a caller makes is seen by
	 * every later caller. Being a TreeMap with natural String ordering, it iterates keys in
	 * String.compareTo order, which compares UTF-16 code units, and throws NullPointerException if
	 * asked to get or put a null key.
	 */
	private static Map <String, String> cmap = new TreeMap <String, String>();
	/**
	 * Returned as the same object by getReverseCountryMap. Like cmap, there is one instance for
	 * the whole class, kept in String.compareTo key order. TreeMap does no locking, so if one
	 * thread changes this map while another reads it, the callers must synchronize themselves.
	 */
	private static Map <String, String> rmap = new TreeMap <String, String>();
	/**
	 * Outer table from country key to an inner name-to-code map. Because it is a TreeMap,
	 * iteration ignores the order in which initialize2 adds countries. LT is added first, yet
	 * keySet starts with "AE", then "CD", "CG", "CH", and ends with "ZA", "ZM", "ZW". Inner maps
	 * are shared by reference with whoever calls getStateMap.
	 */
	private static Map <String, Map<String, String>> countries = new TreeMap <String, Map<String, String>>();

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
		countries.get("MW").put("Lake Malawi", "MZ_LKM");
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
		countries.get("MX").put("Colima", "MX_CLFT");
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
		countries.get("ME").put("Cetinje\t", "ME_CE");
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
		countries.get("OM").put("Neutral Zone - UAE", "AE_NZ1");
		countries.get("OM").put("Neutral Zone - UAE", "AE_NZ2");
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
		countries.get("PY").put("Itapúa\t", "PY_IT");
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
		// Reservoir entries use three-letter or longer suffixes. One value, "SG_UNR1", ends in a
		// digit, so suffixes are not letters only.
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
		countries.get("SG").put("Un-named Reservoir", "SG_UNR1");
		countries.get("SG").put("Un-named Reservoir", "SG_UNR2");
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
		// Values in this block are bare two-letter strings with no underscore or country prefix.
		// Parsing them with a split on "_" returns the whole value as its only part.
		countries.put("AE", new TreeMap <String, String>());
		countries.get("AE").put("Alabama", "AL");
		countries.get("AE").put("Alaska", "AK");
		countries.get("AE").put("Arizona", "AZ");
		countries.get("AE").put("Arkansas", "AR");
		countries.get("AE").put("California", "CA");
		countries.get("AE").put("Colorado", "CO");
		countries.get("AE").put("Connecticut", "CT");
		countries.get("AE").put("Delaware", "DE");
		countries.get("AE").put("District of Columbia", "DC");
		countries.get("AE").put("Florida", "FL");
		countries.get("AE").put("Georgia", "GA");
		countries.get("AE").put("Hawaii", "HI");
		countries.get("AE").put("Idaho", "ID");
		countries.get("AE").put("Illinois", "IL");
		countries.get("AE").put("Indiana", "IN");
		countries.get("AE").put("Iowa", "IA");
		countries.get("AE").put("Kansas", "KS");
		countries.get("AE").put("Kentucky", "KY");
		countries.get("AE").put("Louisiana", "LA");
		countries.get("AE").put("Maine", "ME");
		countries.get("AE").put("Maryland", "MD");
		countries.get("AE").put("Massachusetts", "MA");
		countries.get("AE").put("Michigan", "MI");
		countries.get("AE").put("Minnesota", "MN");
		countries.get("AE").put("Mississippi", "MS");
		countries.get("AE").put("Missouri", "MO");
		countries.get("AE").put("Montana", "MT");
		countries.get("AE").put("Nebraska", "NE");
		countries.get("AE").put("Nevada", "NV");
		countries.get("AE").put("New Hampshire", "NH");
		countries.get("AE").put("New Jersey", "NJ");
		countries.get("AE").put("New Mexico", "NM");
		countries.get("AE").put("New York", "NY");
		countries.get("AE").put("North Carolina", "NC");
		countries.get("AE").put("North Dakota", "ND");
		countries.get("AE").put("Ohio", "OH");
		countries.get("AE").put("Oklahoma", "OK");
		countries.get("AE").put("Oregon", "OR");
		countries.get("AE").put("Pennsylvania", "PA");
		countries.get("AE").put("Rhode Island", "RI");
		countries.get("AE").put("South Carolina", "SC");
		countries.get("AE").put("South Dakota", "SD");
		countries.get("AE").put("Tennessee", "TN");
		countries.get("AE").put("Texas", "TX");
		countries.get("AE").put("Utah", "UT");
		countries.get("AE").put("Vermont", "VT");
		countries.get("AE").put("Virginia", "VA");
		countries.get("AE").put("Washington", "WA");
		countries.get("AE").put("West Virginia", "WV");
		countries.get("AE").put("Wisconsin", "WI");
		countries.get("AE").put("Wyoming", "WY");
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
