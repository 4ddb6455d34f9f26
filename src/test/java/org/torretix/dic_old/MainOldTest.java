/*
 * Runs MainOld in a child JVM against the seeded tables. It covers the synonym option -s,
 * dictionary codes 1 to 3 and the three batch options, and checks that code 4 is refused.
 */
package org.torretix.dic_old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.torretix.JobTestSupport;
import org.torretix.JobTestSupport.Run;

public class MainOldTest extends JobTestSupport {

	public MainOldTest() {
		super(MainOld.class);
	}

	@Test
	public void usageWithHelpOption() throws Exception {
		Run run = run("-h");
		assertEquals(0, run.exit);
		assertTrue(run.output, run.output.contains("usage : java -jar mkdic-1.0.jar"));
		assertTrue(run.output, run.output.contains(" -s : 동의어(synonym)"));
	}

	@Test
	public void synonyms() throws Exception {
		JobTestSupport.synonyms("401", "현장", "site", "402", "노트북", "노트북");
		// Lines come ordered by standard word, not by insert order, and a synonym equal to its
		// standard word is not repeated.
		assertEquals(Arrays.asList("노트북 => 노트북", "현장 => 현장, site"), dictionary("-s", "synonym.txt"));
	}

	@Test
	public void userNounsWithoutCompounds() throws Exception {
		keywords("101", "잠실", "101", "잠실야구장", "201", "잠실야구장");
		// Only code 101 words are written, and 잠실야구장 is dropped because it is also a code 201
		// keyword.
		assertEquals(Collections.singletonList("잠실,1781,3535,,NNG,*,T,잠실,*,*,*,*"), dictionary("-d1", "nng.csv"));
	}

	@Test
	public void compoundsAnalysedByMecab() throws Exception {
		keywords("201", "잠실야구장", "201", "잠실체육관");
		// No compound parts are seeded here; they come out of the run itself, and the part 체육관
		// comes out tagged UNKNOWN.
		assertEquals(Arrays.asList("잠실야구장,1781,3535,,NNG,*,T,잠실야구장,Compound,*,*,잠실/NNG/*+야구장/NNG/*",
				"잠실체육관,1781,3535,,NNG,*,T,잠실체육관,Compound,*,*,잠실/NNG/*+체육관/UNKNOWN/*"),
				dictionary("-d2", "compound.csv"));
	}

	@Test
	public void stopWords() throws Exception {
		keywords("300", "그리고", "101", "잠실");
		assertEquals(Collections.singletonList("그리고"), dictionary("-d3", "stop.txt"));
	}

	@Test
	public void prohibitedWordsAreRefusedByWord() throws Exception {
		Run run = run("-d4");
		assertEquals(255, run.exit);
		// Refused with exit 255 before any output folder is created.
		assertTrue(run.output, run.output.contains("dicCd must be between 1 with 3. dicCd:4"));
		assertFalse(new File(tmp.getRoot(), "c1").exists());
	}

	@Test
	public void batchJobCheckExitsOneWhenNeeded() throws Exception {
		exec("INSERT INTO TB_BTC_WRK (CLU_IDX_NO, BTC_WRK_CD, BTC_WRK_ST_CD) VALUES (1, '400', '1')");
		// Exit 1 when the stored state of job 400 equals the given one, 255 otherwise.
		assertEquals(1, run("-jc", "400,1").exit);
		assertEquals(255, run("-jc", "400,0").exit);
	}

	@Test
	public void batchJobUpdate() throws Exception {
		exec("INSERT INTO TB_BTC_WRK (CLU_IDX_NO, BTC_WRK_CD, BTC_WRK_ST_CD) VALUES (1, '400', '1')");
		// The fields here are code, state, start and end; the literal null leaves its column NULL,
		// which rows prints as null.
		assertEquals(0, run("-ju", "400,0,null,20180403055852").exit);
		assertEquals(Collections.singletonList("0|null|2018-04-03 14:58:52"), rows("SELECT BTC_WRK_ST_CD, S_DTM, E_DTM FROM TB_BTC_WRK"));
	}

	@Test
	public void batchJobLogInsert() throws Exception {
		assertEquals(0, run("-jla", "400,1,20180403060152,20180403063352,NOERROR,1").exit);
		assertEquals(Collections.singletonList("400|2018-04-03 15:01:52|2018-04-03 15:33:52|NOERROR|1"),
				rows("SELECT BTC_WRK_CD, S_DTM, E_DTM, BTC_ERR_CTS, BTC_SCC_YN FROM TB_BTC_LOG"));
	}
}
