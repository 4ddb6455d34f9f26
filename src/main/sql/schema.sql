-- mkdic tables, with the columns its queries read and write (SQL Server DDL).

CREATE TABLE TB_SRCH_KWD_DIC (
    CLU_IDX_NO      INT             NOT NULL,
    DIC_CD          VARCHAR(10)     NOT NULL,
    DIC_WRD         NVARCHAR(200)   NULL
);

CREATE TABLE TB_CW_DIC (
    CLU_IDX_NO      INT             NOT NULL,
    DIC_CD          VARCHAR(10)     NOT NULL,
    DIC_CW_WRD      NVARCHAR(200)   NULL,
    DIC_SPRT_WRD    NVARCHAR(400)   NULL
);

CREATE TABLE TB_SRCH_ANG_DIC (
    CLU_IDX_NO      INT             NOT NULL,
    DIC_CD          VARCHAR(10)     NOT NULL,
    STD_WRD         NVARCHAR(200)   NULL,
    ANG_WRD         NVARCHAR(200)   NULL
);

CREATE TABLE TB_BTC_WRK (
    CLU_IDX_NO      INT             NOT NULL,
    BTC_WRK_CD      VARCHAR(10)     NOT NULL,
    BTC_WRK_ST_CD   VARCHAR(2)      NULL,
    S_DTM           DATETIME        NULL,
    E_DTM           DATETIME        NULL,
    PRIMARY KEY (CLU_IDX_NO, BTC_WRK_CD)
);

CREATE TABLE TB_BTC_LOG (
    CLU_IDX_NO      INT             NOT NULL,
    BTC_WRK_CD      VARCHAR(10)     NOT NULL,
    BTC_WRK_TP_CD   VARCHAR(2)      NULL,
    S_DTM           DATETIME        NULL,
    E_DTM           DATETIME        NULL,
    BTC_ERR_CTS     NVARCHAR(1000)  NULL,
    BTC_SCC_YN      VARCHAR(1)      NULL
);
