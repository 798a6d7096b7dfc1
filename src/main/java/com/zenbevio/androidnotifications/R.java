package com.zenbevio.androidnotifications;

public final class R {
	private R() {
	}

	public static final class drawable {
	    private drawable() {
		}

	    public static final int ankh_10402_0001_1_0 = 2131165269;
	    public static final int answer_10803_0001_1_0 = 2131165270;
	    public static final int blue_10105_0001_1_0 = 2131165273;
	    public static final int elyss_10705_0001_1_0 = 2131165330;
	    public static final int error_10805_0001_0_0 = 2131165331;
	    public static final int fuga_10103_0001_1_0 = 2131165332;
	    public static final int icon_0 = 2131165412;
	    public static final int icon_1 = 2131165413;
	    public static final int kanon_10101_0001_1_0 = 2131165414;
	    public static final int kuuri_10405_0001_1_0 = 2131165421;
	    public static final int mono_10802_0001_1_0 = 2131165435;
	    public static final int murasaki_10206_0001_1_0 = 2131165438;
	    public static final int oras_10703_0001_1_0 = 2131165462;
	    public static final int overflow_10804_0001_0_0 = 2131165463;
	    public static final int problem_10801_0001_1_0 = 2131165464;
	    public static final int realisath_10702_0001_0_0 = 2131165465;
	    public static final int rondo_10106_0001_1_0 = 2131165466;
	    public static final int shia_10205_0001_1_0 = 2131165467;
	    public static final int sonata_10102_0001_1_0 = 2131165468;
	    public static final int sususu_10406_0001_0_0 = 2131165469;
	    public static final int three_10602_0001_0_0 = 2131165471;
	    public static final int traumerei_10104_0001_1_0 = 2131165474;
	    public static final int tsuruha_10401_0001_0_0 = 2131165475;
	    public static final int xion_10701_0001_1_0 = 2131165479;
	    public static final int zero_10601_0001_1_0 = 2131165480;
	}
}
