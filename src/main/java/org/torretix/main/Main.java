/*
 * Command-line entry point that either builds one search dictionary file or runs one batch-job
 * step (check, update or log insert), then ends the JVM with an exit status. main parses the
 * options with Commons CLI and dispatches to exactly one handler, in the fixed priority help, -d,
 * -jc, -ju, -jla. Each handler validates its own option value, logs and exits with -1 on bad
 * input, and otherwise hands the parsed values to a dictionary or batch-job class. The exit status
 * is the result seen by the calling script.
 */
package org.torretix.main;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;
import org.torretix.batch.BatchJobAddLog;
import org.torretix.batch.BatchJobCheck;
import org.torretix.batch.BatchJobUpdate;
import org.torretix.dic.AbstractDic;
import org.torretix.dic.DicCoumpound;
import org.torretix.dic.DicCoumpound2;
import org.torretix.dic.DicSpecialUserDic;
import org.torretix.dic.DicStop;
import org.torretix.dic.DicSynonym;
import org.torretix.dic.DicUnit;
import org.torretix.dic.DicUserDic;

public class Main {

	static final Logger logger = Logger.getLogger(Main.class);
	
	/**
	 * Upper bound of the -d range checked in makeDictionaryFile; it must match the number of
	 * dictionary branches there, currently codes 1 to 7.
	 */
	private static final int MAX_DIC_NUM = 7;

	/**
	 * Printed through the logger at info level, both for -h/-help and after a parse error.
	 */
	private static final String command_help = "\n"
		+ "usage : java -jar mkdic-1.0.jar (-c 1|2) (-s | (-d 1|2|3|4)) [-o dir] [-f file]\n"
		+ "options:\n"
		+ "\n"
		+ "-- make dictionary ------------\n"
		+ " -c : cluster type (1:검색, 2:자동완성). default:1 \n"
		+ " -d : dictionary code.\n"
		+ "	1:한글사용자단어(nng)\n"
		+ " 	2:한글복합어(compound)\n"
		+ "	3:불용어(stop)\n"
		+ "	4:유사어(synonym)\n"
		+ "	5:한영복합어(compound2)\n"
		+ "	6:영어단위(unit)\n"
		+ "	7:특별사용자단어(special-nng)\n"
		+ "	# one of -s or -d option must be specified.\n"
		+ " -o : output directory [선택]\n"
		+ "	# default output directory : jar_classpath/c1 or c2(by cluster type)\n"
		+ " -f : output file [선택]\n"
		+ "	# default output file : the given name per dictionary code(ex. 동의어: synonym.txt, 불용어: stop.txt)\n"
		+ "\n"
		+ "-- batch ----------------------\n"
		+ " -jc: batch job check \n"
		+ " -ju: batch job update \n"
		+ " -jla: batch job log insert (주의: 에러정보 칼럼에 입력하는 값에 콤마가 있으면 안됨)\n"
		+ "\n"
		+ "examples:\n"
		+ "  java -jar mkdic-1.0.jar -d1 : 클러스터1(검색)에 대한 사용자 사전 생성. default로 c1/dic.csv에 생성.\n"
		+ "  java -jar mkdic-1.0.jar -c2 -d3 : 클러스터2(자동완성)에 대한 불용어 사전 생성. default로 c2/stop.csv에 생성.\n"
		+ "  java -jar mkdic-1.0.jar -d4      : 클러스터1(검색)에 대한 유사어 사전 생성. default로 c1/synonym.txt에 생성.\n"
		+ "  java -jar mkdic-1.0.jar -d4 -o /home/elastic -f synonym.dat : 클러스터1(검색코어)에 대한 유사어 사전 생성. /home/elastic/synonym.dat에 생성.\n"
		+ "  java -jar mkdic-1.0.jar -jc 400,0 : 배치작업코드(400:유사어)에 대한 배치 존재 여부를 확인한다..\n"
		+ "  java -jar mkdic-1.0.jar -ju 400,2,20180403055852,null : 배치작업코드(400:유사어)에 대한 배치 작업을 update 한다.\n"
		+ "  java -jar mkdic-1.0.jar -jla 400,1,20180403060152,20180403063352,NOERROR,1 : 배치작업에 대한 로그를 등록한다.\n"
		+ "\n"
		+ "properties:\n"
		+ "  기본적으로 mkdic-1.0.jar에 내장된 mkdic.properties 파일을 이용합니다.\n"
		+ "  mkdic-1.0.jar와 동일 디렉토리에 mkdic.properties이 있을 경우, 해당 파일을 이용합니다.\n"
		+ "  Jenkins를 이용하여 배포 시, sample-properties 디렉토리에 항상 최신 mkdic.properties이 복사(Overwrite)됩니다.\n"
		+ "\n"
		+ "error 확인:\n"
		+ "  실행 중 오류(Error/Warning)가 발생 시, logs/error.log 파일에 로그를 남깁니다.\n"
		+ "";

	/**
	 * main
	 * @param args
	 */
	public static void main(String[] args) {

		// Stays null only if parsing throws, and that path exits before cmd is used.
		CommandLine cmd = null;
		try {
			CommandLineParser parser = new DefaultParser();
			Options options = new Options();
			options.addOption("c", true, "cluster type (1:search-core, 2:auto-complete)");
			options.addOption("d", true, "dictionary code. (1:nng, 2:compound, 3:stop, 4:synonym, 5:compound(txt), 6:unit, 7:special-nng)");
			options.addOption("o", true, "output directory");
			options.addOption("f", true, "output file");
			options.addOption("help", false, "help");
			options.addOption("h", false, "help");
			options.addOption("jc", true, "batch job check.");
			options.addOption("ju", true, "batch job update.");
			options.addOption("jla", true, "batch job log insert.");
			// An option declared with an argument but given none, or an undeclared option, raises
			// ParseException here.
			cmd = parser.parse(options, args);
		}
		catch(ParseException e) {
			logger.error(e.getMessage());
			logger.info(command_help);
			System.exit(-1);
		}

		// The args.length check comes first, so an empty command line prints help. If several
		// action options are given, only the first match in this chain runs; a lone -c, -o or -f
		// matches nothing and main returns without output.
		if (args.length == 0 || (cmd.hasOption("h") || cmd.hasOption("help"))) {
			logger.info(command_help);
		}
		else if (cmd.hasOption("d")) {
			makeDictionaryFile(cmd);
		}
		else if (cmd.hasOption("jc")) {
			checkBatchJob(cmd);
		}
		else if(cmd.hasOption("ju")) {
			updateBatchJob(cmd);
		}
		else if(cmd.hasOption("jla")) {
			insertBatchJobLog(cmd);
		}
	}

	/**
	 * 배치작업 로그 입력
	 * @param cmd
	 */
	public static void insertBatchJobLog(CommandLine cmd) {

		String[] arrParams = null;
    	try {
			String params = cmd.getOptionValue("jla");
			// An extra comma inside the error-info field breaks the count. For example,
			// "a,b,c,d,e,f" gives 6 parts and is accepted, while "a,b,c,d,e,x,y" gives 7 and exits
			// with -1.
			arrParams = params.split(",");
			if(arrParams == null || arrParams.length != 6) {
				logger.error("▶ [jla] 옵션의 파라미터 값이 잘못되었습니다. 파라미터는 [작업코드,작업상태,작업시작시간,작업종료시간,에러정보,성공여부] 형태로 입력해야 합니다.");
				System.exit(-1);
			}
			// The start and end time fields accept the literal word null in any case. For example,
			// "NULL" becomes a Java null before being passed on, while other fields keep the text
			// as given.
			if(arrParams[2].toLowerCase().equals("null")) arrParams[2] = null;
			if(arrParams[3].toLowerCase().equals("null")) arrParams[3] = null;
    	}
    	catch(NumberFormatException e) {
    		logger.error(e.getMessage());
    		System.exit(-1);
    	}
    	
		BatchJobAddLog insertLog = new BatchJobAddLog();
		boolean bSuccess = insertLog.insertBatchJobLog(arrParams[0], arrParams[1], arrParams[2], arrParams[3], arrParams[4], arrParams[5]);
		// Exit status 0 means the log row was recorded, and -1 means the insert call reported
		// failure.
		if(!bSuccess) System.exit(-1);
		
		System.exit(0);
	}
	
	/**
	 * 배치작업 업데이트
	 * @param cmd
	 */
	public static void updateBatchJob(CommandLine cmd) {

		String[] arrParams = null;
    	try {
			String params = cmd.getOptionValue("ju");
			// Exactly four comma-separated values are required. For example, "400,2,null,null"
			// passes, with its two time fields turned into nulls below.
			arrParams = params.split(",");
			if(arrParams == null || arrParams.length != 4) {
				logger.error("▶ [ju] 옵션의 파라미터 값이 잘못되었습니다. 파라미터는 [작업코드,작업상태,작업시작시간,작업종료시간] 형태로 입력해야 합니다.");
				System.exit(-1);
			}
			if(arrParams[2].toLowerCase().equals("null")) arrParams[2] = null;
			if(arrParams[3].toLowerCase().equals("null")) arrParams[3] = null;
    	}
    	catch(NumberFormatException e) {
    		logger.error(e.getMessage());
    		System.exit(-1);
    	}
    	
		// arrParams is non-null and has four entries here, because every failing check above has
		// already exited.
		BatchJobUpdate updatejob = new BatchJobUpdate();
		boolean bSuccess = updatejob.updateBatchJob(arrParams[0], arrParams[1], arrParams[2], arrParams[3]);
		if(!bSuccess) System.exit(-1);
		
		System.exit(0);
	}

	/**
	 * 배치작업 필요여부 확인
	 * @param cmd
	 */
	public static void checkBatchJob(CommandLine cmd) {
		
    	String[] arrParams = null;
    	try {
			String params = cmd.getOptionValue("jc");
			arrParams = params.split(",");
			// Requires exactly two values, the job code and the job status, passed on unchanged as
			// strings.
			if(arrParams == null || arrParams.length != 2) {
				logger.error("▶ [jc] 옵션의 파라미터 값이 잘못되었습니다. 파라미터는 [작업코드,작업상태] 형태로 입력해야 합니다.");
				System.exit(-1);
			}
    	}
    	catch(NumberFormatException e) {
    		logger.error(e.getMessage());
    		System.exit(-1);
    	}

		BatchJobCheck checkjob = new BatchJobCheck();
		boolean bNeed = checkjob.checkExistBatchJob(arrParams[0], arrParams[1]);
    	logger.info("◑ is batch needed for batchcode[" + arrParams[0] + "] : " + bNeed );
		
    	// The exit status carries the answer to the caller: 1 when a batch is needed and -1 when
    	// it is not.
    	if(!bNeed) System.exit(-1);
		
		System.exit(1);
		
	}

	/**
	 * 사전 파일 생성
	 * @param cmd
	 */
	public static void makeDictionaryFile(CommandLine cmd) {
		
		try {
			// Both defaults apply only when the option is absent. main calls this method only when
			// -d is present, so dicCd is always overwritten in practice.
			int cluIdxNo = 1;										// 클러스터 번호, 기본 검색코어(1)
			int dicCd = 1;											// 사전 코드, 기본 사용자 사전(1)
			
			if (cmd.hasOption("c")) {
				try {
					String sCluIdxNo = cmd.getOptionValue("c");
					cluIdxNo = Integer.parseInt(sCluIdxNo);
					// A cluster value outside 1 and 2 exits with status 1, while a non-numeric
					// value exits with -1.
					if (cluIdxNo != 1 && cluIdxNo != 2) {
						logger.error("check c option value. cluster type is one of 1 or 2.");
						System.exit(1);
					}
				}
				catch(NumberFormatException e) {
					logger.error("check c option value. need integer value.");
					System.exit(-1);
				}
			}
			if (cmd.hasOption("d")) {
				try {
					String sDicCd = cmd.getOptionValue("d");
					dicCd = Integer.parseInt(sDicCd);
					// For example, -d 8 or -d 0 is rejected here, and -d 5 passes on to the
					// compound2 branch below.
					if (dicCd < 1 || dicCd > MAX_DIC_NUM) {
						logger.error("check d option value. dictionary code must be between 1 with " + MAX_DIC_NUM  + ".");
						System.exit(-1);
					}
				}
				catch(NumberFormatException e) {
					logger.error("check d option value. need integer value.");
					System.exit(-1);
				}
			}

			// When -o or -f is missing, null is passed to the dictionary constructor unchanged, so
			// any default path or name must come from that class.
			String outputDirectory = null;
			if (cmd.hasOption("o")) {
				outputDirectory = cmd.getOptionValue("o");
			}
			String fileName = null;
			if (cmd.hasOption("f")) {
				fileName = cmd.getOptionValue("f");
			}

			logger.info("== [Dictionary Make Start] ======================================");

			AbstractDic dic = null;
			// Each code from 1 to 7 maps to one dictionary class, all built with the same three
			// arguments. Because the range check above already exited on other codes, dic is
			// non-null when used below.
			if (cmd.hasOption("d")) {
				if (dicCd == 1) {
					dic = new DicUserDic(cluIdxNo, outputDirectory, fileName);
				}
				else if (dicCd == 2) {
					dic = new DicCoumpound(cluIdxNo, outputDirectory, fileName);
				}
				else if (dicCd == 3) {
					dic = new DicStop(cluIdxNo, outputDirectory, fileName);
				}
				else if (dicCd == 4) {
					dic = new DicSynonym(cluIdxNo, outputDirectory, fileName);
				}
				else if (dicCd == 5) {
					dic = new DicCoumpound2(cluIdxNo, outputDirectory, fileName);
				}
				else if (dicCd == 6) {
					dic = new DicUnit(cluIdxNo, outputDirectory, fileName);
				}
				else if (dicCd == 7) {
					dic = new DicSpecialUserDic(cluIdxNo, outputDirectory, fileName);
				}
			}
			
			try {					
				// Any exception from building the file prints its stack trace, is logged, and ends
				// with status -1, so a partial run never reaches the end banner or exit 0.
				dic.makeDictionaryFile();
			}
			catch(Exception e) {			
				e.printStackTrace();
				logger.error(e);
				System.exit(-1);
			}

			logger.info("== [Dictionary Make End] ======================================");
			System.exit(0);

		}
		catch(Exception e) {
			logger.error(e);
			System.exit(-1);
		}
	}
}
