package app.resources;

/**
 * Copies every view id from R.id into constants, so callers can refer to views without naming R
 * directly.
 */
public final class ViewIds {

    /**
     * Each field below is set once in the static block from the R.id entry of the matching name.
     */
    public static final int viewA;

    public static final int viewA0;

    public static final int viewA1;

    public static final int viewA2;

    public static final int viewB;

    public static final int viewB0;

    public static final int viewB1;

    public static final int viewB2;

    public static final int viewC;

    public static final int viewC0;

    public static final int viewC1;

    public static final int viewC2;

    public static final int viewD;

    public static final int viewD0;

    public static final int viewD1;

    public static final int viewD2;

    public static final int viewE;

    public static final int viewE0;

    public static final int viewE1;

    public static final int viewE2;

    public static final int viewF;

    public static final int viewF0;

    public static final int viewF1;

    public static final int viewF2;

    public static final int viewG;

    public static final int viewG0;

    public static final int viewG1;

    public static final int viewG2;

    public static final int viewH;

    public static final int viewH0;

    public static final int viewH1;

    public static final int viewH2;

    public static final int viewI;

    public static final int viewI0;

    public static final int viewI1;

    public static final int viewI2;

    public static final int viewJ;

    public static final int viewJ0;

    public static final int viewJ1;

    public static final int viewJ2;

    public static final int viewK;

    public static final int viewK0;

    public static final int viewK1;

    public static final int viewL;

    public static final int viewL0;

    public static final int viewL1;

    public static final int viewM;

    public static final int viewM0;

    public static final int viewM1;

    public static final int viewN;

    public static final int viewN0;

    public static final int viewN1;

    public static final int viewO;

    public static final int viewO0;

    public static final int viewO1;

    public static final int viewP;

    public static final int viewP0;

    public static final int viewP1;

    public static final int viewQ;

    public static final int viewQ0;

    public static final int viewQ1;

    public static final int viewR;

    public static final int viewR0;

    public static final int viewR1;

    public static final int viewS;

    public static final int viewS0;

    public static final int viewS1;

    public static final int viewT;

    public static final int viewT0;

    public static final int viewT1;

    public static final int viewU;

    public static final int viewU0;

    public static final int viewU1;

    public static final int viewV;

    public static final int viewV0;

    public static final int viewV1;

    public static final int viewW;

    public static final int viewW0;

    public static final int viewW1;

    public static final int viewX;

    public static final int viewX0;

    public static final int viewX1;

    public static final int viewY;

    public static final int viewY0;

    public static final int viewY1;

    public static final int viewZ;

    public static final int viewZ0;

    public static final int viewZ1;

    /**
     * The "Lower" fields take their values from the lowercase R.id names; viewLowerA comes from
     * R.id.viewa, and so on.
     */
    public static final int viewLowerA;

    public static final int viewLowerA0;

    public static final int viewLowerA1;

    public static final int viewLowerA2;

    public static final int viewLowerB;

    public static final int viewLowerB0;

    public static final int viewLowerB1;

    public static final int viewLowerB2;

    public static final int viewLowerC;

    public static final int viewLowerC0;

    public static final int viewLowerC1;

    public static final int viewLowerC2;

    public static final int viewLowerD;

    public static final int viewLowerD0;

    public static final int viewLowerD1;

    public static final int viewLowerD2;

    public static final int viewLowerE;

    public static final int viewLowerE0;

    public static final int viewLowerE1;

    public static final int viewLowerE2;

    public static final int viewLowerF;

    public static final int viewLowerF0;

    public static final int viewLowerF1;

    public static final int viewLowerF2;

    public static final int viewLowerG;

    public static final int viewLowerG0;

    public static final int viewLowerG1;

    public static final int viewLowerG2;

    public static final int viewLowerH;

    public static final int viewLowerH0;

    public static final int viewLowerH1;

    public static final int viewLowerH2;

    public static final int viewLowerI;

    public static final int viewLowerI0;

    public static final int viewLowerI1;

    public static final int viewLowerI2;

    public static final int viewLowerJ;

    public static final int viewLowerJ0;

    public static final int viewLowerJ1;

    public static final int viewLowerJ2;

    public static final int viewLowerK;

    public static final int viewLowerK0;

    public static final int viewLowerK1;

    public static final int viewLowerK2;

    public static final int viewLowerL;

    public static final int viewLowerL0;

    public static final int viewLowerL1;

    public static final int viewLowerL2;

    public static final int viewLowerM;

    public static final int viewLowerM0;

    public static final int viewLowerM1;

    public static final int viewLowerM2;

    public static final int viewLowerN;

    public static final int viewLowerN0;

    public static final int viewLowerN1;

    public static final int viewLowerN2;

    public static final int viewLowerO;

    public static final int viewLowerO0;

    public static final int viewLowerO1;

    public static final int viewLowerO2;

    public static final int viewLowerP;

    public static final int viewLowerP0;

    public static final int viewLowerP1;

    public static final int viewLowerP2;

    public static final int viewLowerQ;

    public static final int viewLowerQ0;

    public static final int viewLowerQ1;

    public static final int viewLowerQ2;

    public static final int viewLowerR;

    public static final int viewLowerR0;

    public static final int viewLowerR1;

    public static final int viewLowerR2;

    public static final int viewLowerS;

    public static final int viewLowerS0;

    public static final int viewLowerS1;

    public static final int viewLowerS2;

    public static final int viewLowerT;

    public static final int viewLowerT0;

    public static final int viewLowerT1;

    public static final int viewLowerT2;

    public static final int viewLowerU;

    public static final int viewLowerU0;

    public static final int viewLowerU1;

    public static final int viewLowerU2;

    public static final int viewLowerV;

    public static final int viewLowerV0;

    public static final int viewLowerV1;

    public static final int viewLowerV2;

    public static final int viewLowerW;

    public static final int viewLowerW0;

    public static final int viewLowerW1;

    public static final int viewLowerW2;

    public static final int viewLowerX;

    public static final int viewLowerX0;

    public static final int viewLowerX1;

    public static final int viewLowerX2;

    public static final int viewLowerY;

    public static final int viewLowerY0;

    public static final int viewLowerY1;

    public static final int viewLowerY2;

    public static final int viewLowerZ;

    public static final int viewLowerZ0;

    public static final int viewLowerZ1;

    public static final int viewLowerZ2;

    static {
        viewA = R.id.viewA;
        viewA0 = R.id.viewA0;
        viewA1 = R.id.viewA1;
        viewA2 = R.id.viewA2;
        viewB = R.id.viewB;
        viewB0 = R.id.viewB0;
        viewB1 = R.id.viewB1;
        viewB2 = R.id.viewB2;
        viewC = R.id.viewC;
        viewC0 = R.id.viewC0;
        viewC1 = R.id.viewC1;
        viewC2 = R.id.viewC2;
        viewD = R.id.viewD;
        viewD0 = R.id.viewD0;
        viewD1 = R.id.viewD1;
        viewD2 = R.id.viewD2;
        viewE = R.id.viewE;
        viewE0 = R.id.viewE0;
        viewE1 = R.id.viewE1;
        viewE2 = R.id.viewE2;
        viewF = R.id.viewF;
        viewF0 = R.id.viewF0;
        viewF1 = R.id.viewF1;
        viewF2 = R.id.viewF2;
        viewG = R.id.viewG;
        viewG0 = R.id.viewG0;
        viewG1 = R.id.viewG1;
        viewG2 = R.id.viewG2;
        viewH = R.id.viewH;
        viewH0 = R.id.viewH0;
        viewH1 = R.id.viewH1;
        viewH2 = R.id.viewH2;
        viewI = R.id.viewI;
        viewI0 = R.id.viewI0;
        viewI1 = R.id.viewI1;
        viewI2 = R.id.viewI2;
        viewJ = R.id.viewJ;
        viewJ0 = R.id.viewJ0;
        viewJ1 = R.id.viewJ1;
        viewJ2 = R.id.viewJ2;
        viewK = R.id.viewK;
        viewK0 = R.id.viewK0;
        viewK1 = R.id.viewK1;
        viewL = R.id.viewL;
        viewL0 = R.id.viewL0;
        viewL1 = R.id.viewL1;
        viewM = R.id.viewM;
        viewM0 = R.id.viewM0;
        viewM1 = R.id.viewM1;
        viewN = R.id.viewN;
        viewN0 = R.id.viewN0;
        viewN1 = R.id.viewN1;
        viewO = R.id.viewO;
        viewO0 = R.id.viewO0;
        viewO1 = R.id.viewO1;
        viewP = R.id.viewP;
        viewP0 = R.id.viewP0;
        viewP1 = R.id.viewP1;
        viewQ = R.id.viewQ;
        viewQ0 = R.id.viewQ0;
        viewQ1 = R.id.viewQ1;
        viewR = R.id.viewR;
        viewR0 = R.id.viewR0;
        viewR1 = R.id.viewR1;
        viewS = R.id.viewS;
        viewS0 = R.id.viewS0;
        viewS1 = R.id.viewS1;
        viewT = R.id.viewT;
        viewT0 = R.id.viewT0;
        viewT1 = R.id.viewT1;
        viewU = R.id.viewU;
        viewU0 = R.id.viewU0;
        viewU1 = R.id.viewU1;
        viewV = R.id.viewV;
        viewV0 = R.id.viewV0;
        viewV1 = R.id.viewV1;
        viewW = R.id.viewW;
        viewW0 = R.id.viewW0;
        viewW1 = R.id.viewW1;
        viewX = R.id.viewX;
        viewX0 = R.id.viewX0;
        viewX1 = R.id.viewX1;
        viewY = R.id.viewY;
        viewY0 = R.id.viewY0;
        viewY1 = R.id.viewY1;
        viewZ = R.id.viewZ;
        viewZ0 = R.id.viewZ0;
        viewZ1 = R.id.viewZ1;
        viewLowerA = R.id.viewa;
        viewLowerA0 = R.id.viewa0;
        viewLowerA1 = R.id.viewa1;
        viewLowerA2 = R.id.viewa2;
        viewLowerB = R.id.viewb;
        viewLowerB0 = R.id.viewb0;
        viewLowerB1 = R.id.viewb1;
        viewLowerB2 = R.id.viewb2;
        viewLowerC = R.id.viewc;
        viewLowerC0 = R.id.viewc0;
        viewLowerC1 = R.id.viewc1;
        viewLowerC2 = R.id.viewc2;
        viewLowerD = R.id.viewd;
        viewLowerD0 = R.id.viewd0;
        viewLowerD1 = R.id.viewd1;
        viewLowerD2 = R.id.viewd2;
        viewLowerE = R.id.viewe;
        viewLowerE0 = R.id.viewe0;
        viewLowerE1 = R.id.viewe1;
        viewLowerE2 = R.id.viewe2;
        viewLowerF = R.id.viewf;
        viewLowerF0 = R.id.viewf0;
        viewLowerF1 = R.id.viewf1;
        viewLowerF2 = R.id.viewf2;
        viewLowerG = R.id.viewg;
        viewLowerG0 = R.id.viewg0;
        viewLowerG1 = R.id.viewg1;
        viewLowerG2 = R.id.viewg2;
        viewLowerH = R.id.viewh;
        viewLowerH0 = R.id.viewh0;
        viewLowerH1 = R.id.viewh1;
        viewLowerH2 = R.id.viewh2;
        viewLowerI = R.id.viewi;
        viewLowerI0 = R.id.viewi0;
        viewLowerI1 = R.id.viewi1;
        viewLowerI2 = R.id.viewi2;
        viewLowerJ = R.id.viewj;
        viewLowerJ0 = R.id.viewj0;
        viewLowerJ1 = R.id.viewj1;
        viewLowerJ2 = R.id.viewj2;
        viewLowerK = R.id.viewk;
        viewLowerK0 = R.id.viewk0;
        viewLowerK1 = R.id.viewk1;
        viewLowerK2 = R.id.viewk2;
        viewLowerL = R.id.viewl;
        viewLowerL0 = R.id.viewl0;
        viewLowerL1 = R.id.viewl1;
        viewLowerL2 = R.id.viewl2;
        viewLowerM = R.id.viewm;
        viewLowerM0 = R.id.viewm0;
        viewLowerM1 = R.id.viewm1;
        viewLowerM2 = R.id.viewm2;
        viewLowerN = R.id.viewn;
        viewLowerN0 = R.id.viewn0;
        viewLowerN1 = R.id.viewn1;
        viewLowerN2 = R.id.viewn2;
        viewLowerO = R.id.viewo;
        viewLowerO0 = R.id.viewo0;
        viewLowerO1 = R.id.viewo1;
        viewLowerO2 = R.id.viewo2;
        viewLowerP = R.id.viewp;
        viewLowerP0 = R.id.viewp0;
        viewLowerP1 = R.id.viewp1;
        viewLowerP2 = R.id.viewp2;
        viewLowerQ = R.id.viewq;
        viewLowerQ0 = R.id.viewq0;
        viewLowerQ1 = R.id.viewq1;
        viewLowerQ2 = R.id.viewq2;
        viewLowerR = R.id.viewr;
        viewLowerR0 = R.id.viewr0;
        viewLowerR1 = R.id.viewr1;
        viewLowerR2 = R.id.viewr2;
        viewLowerS = R.id.views;
        viewLowerS0 = R.id.views0;
        viewLowerS1 = R.id.views1;
        viewLowerS2 = R.id.views2;
        viewLowerT = R.id.viewt;
        viewLowerT0 = R.id.viewt0;
        viewLowerT1 = R.id.viewt1;
        viewLowerT2 = R.id.viewt2;
        viewLowerU = R.id.viewu;
        viewLowerU0 = R.id.viewu0;
        viewLowerU1 = R.id.viewu1;
        viewLowerU2 = R.id.viewu2;
        viewLowerV = R.id.viewv;
        viewLowerV0 = R.id.viewv0;
        viewLowerV1 = R.id.viewv1;
        viewLowerV2 = R.id.viewv2;
        viewLowerW = R.id.vieww;
        viewLowerW0 = R.id.vieww0;
        viewLowerW1 = R.id.vieww1;
        viewLowerW2 = R.id.vieww2;
        viewLowerX = R.id.viewx;
        viewLowerX0 = R.id.viewx0;
        viewLowerX1 = R.id.viewx1;
        viewLowerX2 = R.id.viewx2;
        viewLowerY = R.id.viewy;
        viewLowerY0 = R.id.viewy0;
        viewLowerY1 = R.id.viewy1;
        viewLowerY2 = R.id.viewy2;
        viewLowerZ = R.id.viewz;
        viewLowerZ0 = R.id.viewz0;
        viewLowerZ1 = R.id.viewz1;
        viewLowerZ2 = R.id.viewz2;
    }

}
