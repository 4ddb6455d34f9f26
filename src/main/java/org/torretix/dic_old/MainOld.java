/*
 * Parses command-line options and runs one of two kinds of work: building a dictionary file
 * through Synonym or Word, or checking, updating or logging a batch job through the batch classes.
 * main registers the options, parses the arguments and picks one branch. The dictionary options -s
 * and -d win over the batch options, and among -jc, -ju and -jla only the first one present runs.
 * Each handler ends the process with System.exit, so the calling script reads the result from the
 * exit code.
 */
package org.torretix.dic_old;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;
import org.torretix.batch.BatchJobAddLog;
import org.torretix.batch.BatchJobCheck;
import org.torretix.batch.BatchJobUpdate;
import org.torretix.util.PropertyLoader;

public class MainOld {

	static final Logger 	logger 		= Logger.getLogger(MainOld.class);
	/**
	 * Usage text, logged at info level when parsing fails, when no arguments are given, or when -h
	 * or -help is present.
	 */
	private static final String command_help = "\nusage : java -jar mkdic-1.0.jar (-c 1|2) (-s | (-d 1|2|3|4)) [-o dir] [-f file]\n"
							+ "options:\n"
							+ "-- make dictionary --------------------------------------------------\n"
							+ " -c : cluster type (1:검색, 2:자동완성). default:1 \n"
							+ " -s : 동의어(synonym)\n"
							+ " -d : dictionary code.\n"
							+ "	1:사용자(nng)\n "
							+ "	2:사용자복합어(compound)\n"
							+ "	3:불용어(stop)\n"
							+ "    4:금지어(prohibit)\n"
							+ "    # one of -s or -d option must be specified.\n"
							+ " -o : output directory [선택]\n"
							+ "    # default output directory : jar_classpath/c1 or c2(by cluster type)\n"
							+ " -f : output file [선택]\n"
							+ "    # default output file : the given name per dictionary code(ex. 동의어: synonym.txt, 불용어: stop.txt)\n"
							+ "-- batch --------------------------------------------------\n"
							+ " -jc: batch job check \n"
							+ " -ju: batch job update \n"
							+ " -jla: batch job log insert (주의: 에러정보 칼럼에 입력하는 값에 콤마가 있으면 안됨)\n"
							+ "examples:\n"
							+ "  java -jar mkdic-1.0.jar -d1 : 클러스터1(검색)에 대한 사용자 사전 생성. default로 c1/dic.csv에 생성.\n"
							+ "  java -jar mkdic-1.0.jar -c2 -d3 : 클러스터2(자동완성)에 대한 불용어 사전 생성. default로 c2/stop.csv에 생성.\n"
							+ "  java -jar mkdic-1.0.jar -s      : 클러스터1(검색)에 대한 유사어 사전 생성. default로 c1/synonym.txt에 생성.\n"
							+ "  java -jar mkdic-1.0.jar -s -o /home/elastic -f synonym.dat : 클러스터1(검색코어)에 대한 유사어 사전 생성. /home/elastic/synonym.dat에 생성.\n"
							+ "  java -jar mkdic-1.0.jar -jc 400 : 배치작업코드(400:유사어)에 대한 배치 존재 여부를 확인한다..\n"
							+ "  java -jar mkdic-1.0.jar -ju 400,2,20180403055852,null : 배치작업코드(400:유사어)에 대한 배치 작업을 update 한다.\n"
							+ "  java -jar mkdic-1.0.jar -jla 400,1,20180403060152,20180403063352,NOERROR,1 : 배치작업에 대한 로그를 등록한다.\n";

	public static void main(String[] args) {

		CommandLine cmd = null;
		try {
			CommandLineParser parser = new DefaultParser();
			Options options = new Options();

			// c: 클러스터타입, 1: 검색코어, 2: 자동완성
			options.addOption("c", true, "cluster type (1:search-core, 2:auto-complete)");

			// s: 동의어
			options.addOption("s", false, "synonym");

			// d: 사전 종류
			options.addOption("d", true, "dictionary code. (1:nng, 2:compound, 3:stop, 4:prohibit)");

			// o : 파일 디렉토리
			options.addOption("o", true, "output directory");

			// f: 파일 이름
			options.addOption("f", true, "output file");

			// help
			options.addOption("help", false, "help");
			options.addOption("h", false, "help");

			// batch
			options.addOption("jc", true, "batch job check.");
			options.addOption("ju", true, "batch job update.");
			options.addOption("jla", true, "batch job log insert.");

			// Unknown options, or a value option such as -c given without its value, make parse
			// throw. The catch then exits, so cmd is never null below.
			cmd = parser.parse(options, args);
		} catch (ParseException e) {
			logger.error(e.getMessage());

			logger.info(command_help);
			System.exit(-1);
		}

		// If only -o, -f or -c is given, none of the branches matches and main returns without
		// doing any work.
		if (args.length == 0 || cmd.hasOption("h") || cmd.hasOption("help")) {
			logger.info(command_help);
		} else {
			// -s 또는 -d 가 있으면 사전 생성, 없으면 배치 작업
			if(cmd.hasOption("s") || cmd.hasOption("d")) {
				makeDictionaryFile(cmd);
			}else if(cmd.hasOption("jc")){
				checkBatchJob(cmd);
			}else if(cmd.hasOption("ju")){
				updateBatchJob(cmd);
			}else if(cmd.hasOption("jla")){
				insertBatchJobLog(cmd);
			}
		}

	}

	/**
	 * Expects six comma-separated fields in the -jla value: job code, status, start time, end
	 * time, error info and success flag. The value is split on every comma, so a comma inside the
	 * error info gives seven fields and the process exits with -1. For example,
	 * 400,1,20180403060152,20180403063352,NOERROR,1 splits into exactly six.
	 */
	public static void insertBatchJobLog(CommandLine cmd){
		// 파라미터
		String[] arrParams = null;
		try {
			String params = cmd.getOptionValue("jla");
			arrParams = params.split(",");

			if(arrParams == null || arrParams.length != 6) {
				logger.error("▶ [jc] 옵션의 파라미터 값이 잘못되었습니다. 파라미터는 [작업코드,작업상태,작업시작시간,작업종료시간,에러정보,성공여부] 형태로 입력해야 합니다.");
				System.exit(-1);
			}

			// A literal null in any case, such as NULL, for the start or end time is turned into a
			// Java null before the insert.
			if(arrParams[2].toLowerCase().equals("null")) {
				arrParams[2] = null;
			}

			if(arrParams[3].toLowerCase().equals("null")) {
				arrParams[3] = null;
			}

		}catch(NumberFormatException e) {
			logger.error(e.getMessage());
			System.exit(-1);

		}

		//처리
		BatchJobAddLog insertLog = new BatchJobAddLog();
		// All fields are passed through as strings in their original order. The exit code is 0
		// when the insert reports success and -1 otherwise.
		boolean bSuccess = insertLog.insertBatchJobLog(arrParams[0],
				arrParams[1], arrParams[2], arrParams[3], arrParams[4],
				arrParams[5]);
		if(!bSuccess) {
			System.exit(-1);
		}
		// 결과 : exitcode
		System.exit(0);
	}

	/**
	 * Expects four fields: job code, status, start time and end time. For example,
	 * 400,2,20180403055852,null updates job 400 with a null end time.
	 */
	public static void updateBatchJob(CommandLine cmd){
		// 파라미터
		String[] arrParams = null;
		try {
			String params = cmd.getOptionValue("ju");
			arrParams = params.split(",");

			if(arrParams == null || arrParams.length != 4) {
				logger.error("▶ [jc] 옵션의 파라미터 값이 잘못되었습니다. 파라미터는 [작업코드,작업상태,작업시작시간,작업종료시간] 형태로 입력해야 합니다.");
				System.exit(-1);
			}

			if(arrParams[2].toLowerCase().equals("null")) {
				arrParams[2] = null;
			}

			if(arrParams[3].toLowerCase().equals("null")) {
				arrParams[3] = null;
			}

		}catch(NumberFormatException e) {
			logger.error(e.getMessage());
			System.exit(-1);

		}

		//처리
		BatchJobUpdate updatejob = new BatchJobUpdate();
		boolean bSuccess = updatejob.updateBatchJob(arrParams[0], arrParams[1], arrParams[2], arrParams[3]);
		if(!bSuccess) {
			System.exit(-1);
		}
		// 결과 : exitcode
		System.exit(0);
	}

	/**
	 * Expects two fields: job code and status. The exit code carries the answer, not success. 1
	 * means the batch job exists, and -1 (seen as 255 by POSIX shells) means it does not. A wrong
	 * field count also gives -1.
	 */
	public static void checkBatchJob(CommandLine cmd){
		// 파라미터
		String[] arrParams = null;
		try {
			String params = cmd.getOptionValue("jc");
			arrParams = params.split(",");

			if(arrParams == null || arrParams.length != 2) {
				logger.error("▶ [jc] 옵션의 파라미터 값이 잘못되었습니다. 파라미터는 [작업코드,작업상태] 형태로 입력해야 합니다.");
				System.exit(-1);
			}
		}catch(NumberFormatException e) {
			logger.error(e.getMessage());
			System.exit(-1);

		}

		//처리
		BatchJobCheck checkjob = new BatchJobCheck();
		boolean bNeed = checkjob.checkExistBatchJob(arrParams[0], arrParams[1]);
		logger.info("◑ is batch needed for batchcode[" + arrParams[0] + "] : " + bNeed);

		// 결과 : exitcode
		if(!bNeed) {
			System.exit(-1); //false : batch work does not exist
		}
		System.exit(1); //true : batch work exists
	}

	/**
	 * Validates the options, then builds exactly one dictionary. The cluster defaults to 1 and
	 * dicCd defaults to 1. dicCd is only read on the -d path.
	 */
	public static void makeDictionaryFile(CommandLine cmd){
		try{
			int cluIdxNo = 1; //기본 클러스터는 1임.
			int dicCd = 1;

			if (cmd.hasOption("c")) {
				try {
					String sCluIdxNo = cmd.getOptionValue("c");
					cluIdxNo = Integer.parseInt(sCluIdxNo);
					// Only 1 or 2 passes, so -c3 is rejected. A non-numeric value such as -cx ends
					// in the catch below.
					if (cluIdxNo != 1 && cluIdxNo != 2) {
						logger.error("check c option value. cluster type is one of 1 or 2.");
						System.exit(1);
					}
				} catch (NumberFormatException e) {
					logger.error("check c option value. need integer value.");
					System.exit(-1);
				}
			}

			if (!cmd.hasOption("s") && !cmd.hasOption("d")) {
				logger.error("need -s or -d option. -s for synonym, -d for other dictionary.");
				System.exit(-1);
			}

			// main sends -s together with -d here, and this check rejects the pair.
			if (cmd.hasOption("s") && cmd.hasOption("d")) {
				logger.error("choose only one of -s or -d. -s for synonym, -d for other dictionary.");
				System.exit(-1);
			}

			if (cmd.hasOption("d")) {
				try {
					String sDicCd = cmd.getOptionValue("d");
					dicCd = Integer.parseInt(sDicCd);
					// Codes 1 to 4 select the user, compound, stop and prohibit dictionaries
					// listed in the usage text. -d5 or -d0 exits with -1.
					if (dicCd < 1 || dicCd > 4) {
						logger.error("check d option value. dictionary code must be between 1 with 4.");
						System.exit(-1);
					}
				} catch (NumberFormatException e) {
					logger.error("check d option value. need integer value.");
					System.exit(-1);
				}
			}

			// When -o or -f is absent, the value stays null and is passed on as null.
			String outputDirectory = null;
			if (cmd.hasOption("o")) {
				outputDirectory = cmd.getOptionValue("o");
			}

			String fileName = null;
			if (cmd.hasOption("f")) {
				fileName = cmd.getOptionValue("f");
			}

			String os = System.getProperty ("os.name");

			// Only on Windows is the property file loaded before the build. If loading fails, the
			// process exits with -1 before any dictionary work starts.
			if ( os.startsWith ("Windows") ) {//윈도우일 경우 설정파일을 로딩한다.
				try {
					PropertyLoader.loadProp(true); //for windows인 경우
				} catch (Exception e) {
					logger.error(e);
					System.exit(-1);
				}
			}

			logger.info("== [Dictionary Make Start] ======================================");
			// The -s path passes the cluster, directory and file name to Synonym. The -d path also
			// passes dicCd to Word. A false result from either exits with -1.
			if (cmd.hasOption("s")) {
				Synonym synonym = new Synonym();
				boolean bSuccess = synonym.makeDictonaryFile(cluIdxNo, outputDirectory, fileName);
				if(!bSuccess) {
					System.exit(-1);
				}
			} else if (cmd.hasOption("d")) {
				Word word = new Word();
				boolean bSuccess = word.makeDictonaryFile(cluIdxNo, dicCd, outputDirectory, fileName);
				if(!bSuccess) {
					System.exit(-1);
				}
			}
			logger.info("== [Dictionary Make End] ======================================");
			// Reached only after a successful build, so exit code 0 always follows the end log
			// line.
			System.exit(0);
		}catch(Exception e){
			logger.error(e);
			System.exit(-1);
		}

	}

}
