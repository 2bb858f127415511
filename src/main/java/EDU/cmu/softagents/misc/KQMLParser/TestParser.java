/*
 * Builds a growing list of news-article entries and, after adding each one, wraps the list in a
 * tell-style content string. That string goes through a round trip: internal message, then
 * external message, then a new internal message. Each stage is printed to standard error so the
 * forms can be compared by eye. All the work runs from the constructor, which calls testMsg once
 * per article with the accumulated text. The only state shared between calls is the local
 * accumulator in the constructor.
 */
package EDU.cmu.softagents.misc.KQMLParser;

public class TestParser {
  
  /**
   * Runs one round trip for the given article text: builds the content string, wraps it in an
   * InternalKQMLmessage, builds an ExternalKQMLmessage from that, and builds a second
   * InternalKQMLmessage from the external one. Each stage is printed after it is built, so output
   * stops at the stage that throws.
   */
  private void testMsg(String articles) 
  {
	// The accumulated articles get one extra pair of parentheses, so the value of :newsArticles is
	// a single list. With only article 0 the result is "(tell :newsArticles (|(ARTICLE ...)))",
	// which has three closing parentheses at the end.
	String content = "(tell :newsArticles (" + articles + "))";
	System.err.println("DEBUG:Content=" + content);

	// The three-argument overload sets the performative to its default ask-one, not tell; the tell
	// text only becomes the content field. Sender is "me" and receiver "them". Reply-with and
	// in-reply-to become empty strings, and language and ontology take their defaults. The factory
	// returns null only for a blank receiver, so "them" keeps ikm non-null for the toString call
	// below.
	InternalKQMLmessage ikm = UtilMsgMethods.createInternKQMLMsg("me","them",content);
	System.err.println("DEBUG:ikm = " + ikm.toString());

	// The external form is built from the internal one. Its printed form is what the next step has
	// to read back.
	ExternalKQMLmessage ekm = new ExternalKQMLmessage(ikm);
	System.err.println("DEBUG:ekm = " + ekm.toString());

	// Rebuilding an internal message from the external one completes the round trip. The third
	// debug line should match the first if nothing was lost in conversion.
	InternalKQMLmessage ikm2 = new InternalKQMLmessage(ekm);
	System.err.println("DEBUG:ikm2 = " + ikm2.toString());
  }

  /**
   * Package-private constructor that drives the whole test. main only creates the object.
   */
  TestParser()
  {
	// The array size must match the number of assignments below. An unfilled slot would stay null,
	// and string concatenation would then append the text "null" to the content.
	String[] articlesList = new String[20];
	// Each entry holds nested parentheses, keyword fields and double-quoted values. Some quoted
	// values contain parentheses themselves, such as the source values, and others contain
	// apostrophes, commas or markup.
	articlesList[0] = "|(ARTICLE :headline (\"Heles' Computer Market Research Tunes In To Channel Management\") :url (\"http://dailynews.yahoo.com/h/sddt/20010907/lo/heles_computer_market_research_tunes_in_to_channel_management_1.html\") :source (\"(San Diego Daily Transcript)\") :date (\"Sep 07  8:41 PM ET\") :blurb (\"... monthly service contracts and 70 product users include Lucent Technologies, Palm Inc., 3Com and <b>Samsung</b>....\"))";
	articlesList[1] = "|(ARTICLE :headline (\"Asian Markets on Rough Ride\") :url (\"http://dailynews.yahoo.com/h/nm/20010907/bs/markets_asia_dc_1.html\") :source (\"(Reuters)\") :date (\"Sep 07  3:26 AM ET\") :blurb (\"... Index (KOSPI) closed up 0.45 percent at 555.08 on late-session buying, as index heavyweight <b>Samsung</b> Electronics reversed its course to end up 1.33 percent at 191,...\"))";
	articlesList[2] = "|(ARTICLE :headline (\"HP, iCall Systems Ink Malaysian Alliance\") :url (\"http://dailynews.yahoo.com/h/nf/20010906/tc/13384_1.html\") :source (\"(NewsFactor)\") :date (\"Sep 06 12:58 PM ET\") :blurb (\"...It provides call center services to Web sites, including the Singapore Tourism Board, <b>Samsung</b> Electronics, MediaCorp, ZingAsia.com and TTS Asia. ...\"))";
	articlesList[3] = "|(ARTICLE :headline (\"CORRECTION FROM SOURCE: OFDM Forum's Membership Continues to Grow; Year-End Meeting to be Held in Belgium; National Semiconductor and Soongsil University Join OFDM Forum as New Members\") :url (\"http://biz.yahoo.com/ccn/010905/zdhxqmnqf8g0snnpbuomgw.html\") :source (\"(CCN Newswire)\") :date (\"Sep 05  1:12 PM ET\") :blurb (\"...Founding companies are: Ericsson, Nokia, Philips Semiconductors, <b>Samsung</b> Electro-...\"))";
	articlesList[4] = "|(ARTICLE :headline (\"OFDM Forum's Membership Continues to Grow; Year-End Meeting to be Held in Belgium; National Semiconductor and Soongsil University Join OFDM Forum as New Members\") :url (\"http://biz.yahoo.com/ccn/010905/vx2hgwa3xlylb6wkejdp1w.html\") :source (\"(CCN Newswire)\") :date (\"Sep 05 10:02 AM ET\") :blurb (\"...Founding companies are: Ericsson, Nokia, Philips Semiconductors, <b>Samsung</b> Electro-...\"))";
	articlesList[5] = "|(ARTICLE :headline (\"Lexmark can live without Compaq\") :url (\"http://dailynews.yahoo.com/h/cn/20010905/tc/lexmark_can_live_without_compaq_1.html\") :source (\"(CNET)\") :date (\"Sep 05  8:00 AM ET\") :blurb (\"...While Compaq is now one of Lexmark's largest clients, Lexmark also builds printers for <b>Samsung</b>, Xerox, Fujitsu and Kodak, which sell them under their names....\"))";
	articlesList[6] = "|(ARTICLE :headline (\"Korea's Hanvit expects Hynix rescue plan next week\") :url (\"http://biz.yahoo.com/rf/010905/seo108310_4.html\") :source (\"(Reuters Securities)\") :date (\"Sep 05  2:20 AM ET\") :blurb (\"...Fresh funding is the key for the chipmaker to stay competitive with richer rivals such as <b>Samsung</b> Electronics and Micron Technology ....\"))";
	articlesList[7] = "|(ARTICLE :headline (\"Asian Markets Lick Wounds\") :url (\"http://dailynews.yahoo.com/h/nm/20010904/bs/markets_asia_dc_81.html\") :source (\"(Reuters)\") :date (\"Sep 04  3:41 AM ET\") :blurb (\"...<b>Samsung</b> Electronics KSD), the world's top memory chipmaker, closed up 4.52 percent at 196,...\"))";
	articlesList[8] = "|(ARTICLE :headline (\"COVER STORY -- Online Extra: <b>Samsung</b>: No Longer Unsung\") :url (\"http://biz.yahoo.com/bizwk/010831/jbsnp_xjndtljdmcyiezw.html\") :source (\"(Business Week)\") :date (\"Aug 31  9:49 AM ET\") :blurb (\"... Magazine: Cover Story By Moon Ihlwan in Seoul, with Gerry Khermouch in New York For decades, <b>Samsung</b> Electronics was known for churning out cheaper alternatives to electronic goods from Japan,...\"))";
	articlesList[9] = "|(ARTICLE :headline (\"Brazil says <b>Samsung</b> to install hard disk factory\") :url (\"http://biz.yahoo.com/rf/010829/n29217519_2.html\") :source (\"(Reuters Securities)\") :date (\"Aug 29  7:12 PM ET\") :blurb (\"South Korea's <b>Samsung</b> Electronics is going to install the first hard disk factory in Brazil with 100 million reais in investments, an official at the multiministerial chamber of exports Camex said on Wednesday.\"))";
	articlesList[10] = "|(ARTICLE :headline (\"TiVo sees being cash-flow break even by end 2002\") :url (\"http://biz.yahoo.com/rf/010831/n31141617.html\") :source (\"(Reuters Securities)\") :date (\"Aug 31 12:54 PM ET\") :blurb (\"...In July, AOL Time Warner said it had teamed up with Korea's <b>Samsung</b> Electronics Co....\"))";
	articlesList[11] = "|(ARTICLE :headline (\"Sprint Adds Wireless Bills en Espanol\") :url (\"http://dailynews.yahoo.com/h/nf/20010831/tc/13277_1.html\") :source (\"(NewsFactor)\") :date (\"Aug 31  1:03 PM ET\") :blurb (\"...-- such as <b>Samsung</b>'s SPH-...\"))";
	articlesList[12] = "|(ARTICLE :headline (\"New Pentium 4-Rambus chipset on way\") :url (\"http://dailynews.yahoo.com/h/cn/20010830/tc/new_pentium_4-rambus_chipset_on_way_1.html\") :source (\"(CNET)\") :date (\"Aug 30  5:00 PM ET\") :blurb (\"...By contrast, Tom Quinn, vice president of marketing at <b>Samsung</b>, said the price difference between RDRAM and SDRAM PCs will be relatively small,...\"))";
	articlesList[13] = "|(ARTICLE :headline (\"Sprint Debuts Tiny Mobile Phone\") :url (\"http://dailynews.yahoo.com/h/nf/20010830/tc/13243_1.html\") :source (\"(NewsFactor)\") :date (\"Aug 30  1:21 PM ET\") :blurb (\"...Sprint's most recent cell-phone release was the SPH-N200 by <b>Samsung</b>, the successor to an older SCH-3500 model....\"))";
	articlesList[14] = "|(ARTICLE :headline (\"Wi-LAN Inc.: OFDM Technology Selected for Real-Time Road Safety and Traffic Management Applications Standard; IEEE 802.11a Variant Paves the Way for High-Speed Mobile Data Communications\") :url (\"http://biz.yahoo.com/ccn/010830/ajwgmobleyms6mjpaw7u0q.html\") :source (\"(CCN Newswire)\") :date (\"Aug 30 10:47 AM ET\") :blurb (\"...Founding companies are: Ericsson, Nokia, Philips Semiconductors, <b>Samsung</b> Electro-...\"))";
	articlesList[15] = "|(ARTICLE :headline (\"OFDM Technology Selected for Real-Time Road Safety and Traffic Management Applications Standard; IEEE 802.11a Variant Paves the Way for High-Speed Mobile Data Communications\") :url (\"http://biz.yahoo.com/ccn/010830/pmtysi4v7g23re4ma3voyg.html\") :source (\"(CCN Newswire)\") :date (\"Aug 30  9:59 AM ET\") :blurb (\"...Founding companies are: Ericsson, Nokia, Philips Semiconductors, <b>Samsung</b> Electro-...\"))";
	articlesList[16] = "|(ARTICLE :headline (\"Carrying A Tune With Nokia Phones\") :url (\"http://biz.yahoo.com/fo/010830/0830tentech.html\") :source (\"(Forbes.com)\") :date (\"Aug 30  9:59 AM ET\") :blurb (\"...At least Finnish phone maker Nokia hasn't taken the step that <b>Samsung</b> has by combining the player into the phone directly, as is the case with <b>Samsung</b>'s Uproar line...\"))";
	articlesList[17] = "|(ARTICLE :headline (\"Flat display oversupply to last to Q4 2002-Merrill\") :url (\"http://biz.yahoo.com/rf/010830/t89821.html\") :source (\"(Reuters Securities)\") :date (\"Aug 30  7:06 AM ET\") :blurb (\"... companies with sizeable large-panel production such as Sharp Corp , Hitachi Ltd , Toshiba Corp and <b>Samsung</b> Electronics Co Ltd among those to watch....\"))";
	articlesList[18] = "|(ARTICLE :headline (\"Korea Hynix shares hit new low, meeting delayed\") :url (\"http://biz.yahoo.com/rf/010830/seo129365_2.html\") :source (\"(Reuters Securities)\") :date (\"Aug 30  6:30 AM ET\") :blurb (\"...One risk Hynix faces is falling behind larger rivals <b>Samsung</b> Electronics and Micron Technology in investment key to staying competitive,...\"))";
	articlesList[19] = "|(ARTICLE :headline (\"<b>Samsung</b>: Toshiba Offers Up Memory Unit\") :url (\"http://dailynews.yahoo.com/h/nm/20010828/bs/tech_korea_samsung_dc_3.html\") :source (\"(Reuters)\") :date (\"Aug 28  2:54 AM ET\") :blurb (\"Japan's largest chipmaker Toshiba Corp has offered to sell its memory chip production unit to South Korea's <b>Samsung</b> Electronics, but analysts said the global industry slowdown made a deal unlikely.\"))";
	
	// Starts empty, so the first call to testMsg carries exactly one article.
	String allArticles = "";
	// Runs once per array slot, 20 times in all. Call n carries articles 0 through n-1, which lets
	// the output show the first article count at which a stage fails or changes the text.
	for (int i = 0; i < articlesList.length; i++) {
	  System.err.println("DEBUG:Adding to content:" + articlesList[i]);
	  // Articles are joined with no separator, so each entry's leading character directly follows
	  // the previous entry's closing parenthesis.
	  allArticles = allArticles + articlesList[i];
	  // The full accumulated string is passed each time rather than the new article alone. The
	  // total text processed therefore grows quadratically: the last call carries all 20 articles.
	  testMsg(allArticles);
	}
  }

  /**
   * Command-line arguments are ignored; creating the object runs the whole test.
   */
  public static void main(String[] args) {
	new TestParser();
  }
}
