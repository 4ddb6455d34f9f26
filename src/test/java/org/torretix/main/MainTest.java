/*
 * Runs Main in a child JVM and covers its options end to end: usage and refused options with their
 * exit codes, each of the seven dictionary codes with the folder and file it writes, and level 1
 * codes taking precedence over level 2. It also covers the three batch job options, including that
 * a malformed argument changes no rows.
 */
package org.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.torretix.JobTestSupport;
import org.torretix.JobTestSupport.Run;

public class MainTest extends JobTestSupport {

	public MainTest() {
		super(Main.class);
	}

	@Test
	public void usageWithoutArgumentsOrHelpOption() throws Exception {
		// No arguments, -h and -help all print usage and exit 0.
		for (String[] args : new String[][] { {}, { "-h" }, { "-help" } }) {
			Run run = run(args);
			assertEquals(0, run.exit);
			assertTrue(run.output, run.output.contains("usage : java -jar mkdic-1.0.jar"));
			assertTrue(run.output, run.output.contains(" -jla: batch job log insert"));
		}
	}

	@Test
	public void checkedOptionErrors() throws Exception {
		Run run = run("-d9");
		assertEquals(255, run.exit);
		// Codes outside 1 to 7 and non-numbers both exit 255, each with its own message.
		assertTrue(run.output, run.output.contains("check d option value. dictionary code must be between 1 with 7."));

		run = run("-dX");
		assertEquals(255, run.exit);
		assertTrue(run.output, run.output.contains("check d option value. need integer value."));

		run = run("-c3", "-d1");
		// An unknown cluster exits 1, unlike the other refusals.
		assertEquals(1, run.exit);
		assertTrue(run.output, run.output.contains("cluster type is one of 1 or 2."));

		run = run("-x");
		assertEquals(255, run.exit);
		// An unknown option prints usage but exits 255.
		assertTrue(run.output, run.output.contains("usage : java -jar mkdic-1.0.jar"));
	}

	@Test
	public void userNouns() throws Exception {
		keywords("101", "잠실", "101", "야구");
		// Lines are sorted by word, the cost fields stay empty, and the seventh field is F for 야구,
		// whose last syllable has no final consonant.
		assertEquals(Arrays.asList("야구,,,,NNG,*,F,야구,*,*,*,*", "잠실,,,,NNG,*,T,잠실,*,*,*,*"), dictionary("-d1", "nng.csv"));
	}

	@Test
	public void userCompounds() throws Exception {
		// a compound without parts is left out
		compounds("201", "잠실야구장", "잠실,야구장", "201", "야구경기", null);
		assertEquals(Collections.singletonList("잠실야구장,,,,NNG,*,T,잠실야구장,Preanalysis,*,*,잠실/NNG/*+야구장/NNG/*"),
				dictionary("-d2", "compound.csv"));
	}

	@Test
	public void stopWordsOfTheCluster() throws Exception {
		keywords("300", "그리고");
		exec("INSERT INTO TB_SRCH_KWD_DIC (CLU_IDX_NO, DIC_CD, DIC_WRD) VALUES (2, '300', '또는')");
		// The cluster 2 row is left out of the default cluster 1 file.
		assertEquals(Collections.singletonList("그리고"), dictionary("-d3", "stop.txt"));

		// an optional key left out of the settings
		assertTrue(new File(tmp.getRoot(), "c1/stop.txt").delete());
		// The file was deleted first, so its reappearance proves that the run without
		// diccdUserdicL1 wrote it.
		assertEquals(0, runWithout("diccdUserdicL1", "-d3").exit);
		assertEquals(Collections.singletonList("그리고"), lines(new File(tmp.getRoot(), "c1"), "stop.txt"));
	}

	@Test
	public void synonymsFollowedByCompoundWords() throws Exception {
		synonyms("401", "현장", "site");
		keywords("201", "잠실야구장", "202", "축구경기");
		// Synonym lines come first, then each code 201 and 202 keyword on its own line, mapped to
		// itself.
		assertEquals(Arrays.asList("현장 => 현장, site", "잠실야구장 => 잠실야구장", "축구경기 => 축구경기"),
				dictionary("-d4", "synonym.txt"));
	}

	@Test
	public void koreanEnglishCompounds() throws Exception {
		compounds("201", "잠실야구장", "잠실,야구장", "500", "한영Compound", null);
		// The code 500 compound is written lowercased although its parts are null.
		assertEquals(Arrays.asList("잠실야구장", "한영compound"), dictionary("-d5", "compound.txt"));
	}

	@Test
	public void englishUnits() throws Exception {
		keywords("600", "kg", "600", "킬로");
		// Only the alphabetic unit is written; 킬로 is left out.
		assertEquals(Collections.singletonList("kg"), dictionary("-d6", "unit.txt"));
	}

	@Test
	public void specialUserWords() throws Exception {
		keywords("700", "특별");
		assertEquals(Collections.singletonList("특별"), dictionary("-d7", "special-nng.txt"));
	}

	@Test
	public void clusterFolderAndFileOptions() throws Exception {
		exec("INSERT INTO TB_SRCH_KWD_DIC (CLU_IDX_NO, DIC_CD, DIC_WRD) VALUES (2, '300', '또는')");
		assertEquals(0, run("-c", "2", "-d3").exit);
		assertEquals(Collections.singletonList("또는"), lines(new File(tmp.getRoot(), "c2"), "stop.txt"));

		File out = tmp.newFolder("out");
		// The joined form -c2 works as well as -c 2, and -o and -f replace the folder and file
		// name, so c1 is never created.
		assertEquals(0, run("-c2", "-d3", "-o", out.getPath(), "-f", "words.txt").exit);
		assertEquals(Collections.singletonList("또는"), lines(out, "words.txt"));
		assertFalse(new File(tmp.getRoot(), "c1").exists());
	}

	@Test
	public void levelOneCodesComeBeforeLevelTwo() throws Exception {
		// user nouns: an L1 noun that is an L1 compound is left out; an L2 noun already in L1 is left out
		keywords("101", "잠실", "101", "잠실야구장", "102", "잠실", "102", "서울", "101", "서울역");
		// compounds: an L2 compound already in L1 compounds or in L1 user nouns is left out
		compounds("201", "잠실야구장", "잠실,야구장", "201", "야구경기", "야구,경기", "202", "야구경기", "야구,경,기",
				"202", "서울역", "서울,역", "202", "축구경기", "축구,경기");
		// synonyms: an L2 standard word that is in L1 takes its synonyms from L1 only
		synonyms("401", "현장", "site", "402", "현장", "spot", "402", "노트북", "laptop");

		// 잠실야구장 drops as an L1 compound and L2 잠실 drops as already L1, while L2 서울 stays.
		assertEquals(Arrays.asList("서울,,,,NNG,*,T,서울,*,*,*,*", "서울역,,,,NNG,*,T,서울역,*,*,*,*", "잠실,,,,NNG,*,T,잠실,*,*,*,*"),
				dictionary("-d1", "nng.csv"));
		// L2 야구경기 drops as already L1, and L2 서울역 drops as an L1 user noun; L2 축구경기 stays.
		assertEquals(Arrays.asList("야구경기,,,,NNG,*,F,야구경기,Preanalysis,*,*,야구/NNG/*+경기/NNG/*",
				"잠실야구장,,,,NNG,*,T,잠실야구장,Preanalysis,*,*,잠실/NNG/*+야구장/NNG/*",
				"축구경기,,,,NNG,*,F,축구경기,Preanalysis,*,*,축구/NNG/*+경기/NNG/*"), dictionary("-d2", "compound.csv"));
		// L2 spot is ignored because 현장 is an L1 standard word; 노트북 exists only at L2 and keeps
		// laptop.
		assertEquals(Arrays.asList("노트북 => 노트북, laptop", "현장 => 현장, site"), dictionary("-d4", "synonym.txt"));
	}

	@Test
	public void synonymsOfOneWordStandOnOneLine() throws Exception {
		// Rows of one standard word merge onto one line, and synonyms with a comma or a quote are
		// dropped, so 책상 gets no line and 노트북 keeps only laptop.
		synonyms("401", "현장", "site", "401", "현장", "on site", "401", "가방", "가방", "401", "노트북", "a,b",
				"401", "노트북", "laptop", "401", "책상", "\"desk\"");
		List<String> lines = dictionary("-d4", "synonym.txt");
		assertEquals(3, lines.size());
		assertEquals("가방 => 가방", lines.get(0));
		assertEquals("노트북 => 노트북, laptop", lines.get(1));
		// The order of synonyms within a line is not fixed, so both orders are accepted.
		assertTrue(lines.get(2), lines.get(2).equals("현장 => 현장, site, on site") || lines.get(2).equals("현장 => 현장, on site, site"));
	}

	@Test
	public void batchJobCheckExitsOneWhenNeeded() throws Exception {
		exec("INSERT INTO TB_BTC_WRK (CLU_IDX_NO, BTC_WRK_CD, BTC_WRK_ST_CD) VALUES (1, '400', '1')");
		assertEquals(1, run("-jc", "400,1").exit);
		assertEquals(255, run("-jc", "400,0").exit);
		assertEquals(255, run("-jc", "500,1").exit);
	}

	@Test
	public void batchJobUpdate() throws Exception {
		exec("INSERT INTO TB_BTC_WRK (CLU_IDX_NO, BTC_WRK_CD, BTC_WRK_ST_CD) VALUES (1, '400', '1')");
		// Here the end is the literal null and the start is set.
		assertEquals(0, run("-ju", "400,2,20180403055852,null").exit);
		assertEquals(Collections.singletonList("2|2018-04-03 14:58:52|null"),
				rows("SELECT BTC_WRK_ST_CD, S_DTM, E_DTM FROM TB_BTC_WRK"));
	}

	@Test
	public void batchJobLogInsert() throws Exception {
		// Upper-case NULL is read as null too; the second field fills BTC_WRK_TP_CD and the
		// cluster column is 1.
		assertEquals(0, run("-jla", "400,1,20180403060152,NULL,NOERROR,1").exit);
		assertEquals(Collections.singletonList("1|400|1|2018-04-03 15:01:52|null|NOERROR|1"),
				rows("SELECT CLU_IDX_NO, BTC_WRK_CD, BTC_WRK_TP_CD, S_DTM, E_DTM, BTC_ERR_CTS, BTC_SCC_YN FROM TB_BTC_LOG"));
	}

	@Test
	public void batchOptionsWithWrongFieldCount() throws Exception {
		exec("INSERT INTO TB_BTC_WRK (CLU_IDX_NO, BTC_WRK_CD, BTC_WRK_ST_CD) VALUES (1, '400', '1')");
		// jc needs two fields, ju four and jla six; a wrong count exits 255 with the option's
		// message and changes no row.
		Run run = run("-jc", "400");
		assertEquals(255, run.exit);
		assertTrue(run.output, run.output.contains("[jc] 옵션의 파라미터 값이 잘못되었습니다."));

		run = run("-ju", "400,2,20180403055852");
		assertEquals(255, run.exit);
		assertTrue(run.output, run.output.contains("[ju] 옵션의 파라미터 값이 잘못되었습니다."));
		assertEquals(Collections.singletonList("1"), rows("SELECT BTC_WRK_ST_CD FROM TB_BTC_WRK"));

		// The comma in the error text splits it into seven fields, so the log insert is refused.
		run = run("-jla", "400,1,null,null,ERROR,with comma,0");
		assertEquals(255, run.exit);
		assertTrue(run.output, run.output.contains("[jla] 옵션의 파라미터 값이 잘못되었습니다."));
		assertEquals(Collections.emptyList(), rows("SELECT * FROM TB_BTC_LOG"));
	}
}
