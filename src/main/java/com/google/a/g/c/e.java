package com.google.a.g.c;

final class e {
    // true if no cell in [iStart, iEnd) of the row is set
    static boolean a(byte[] bArr, int iStart, int iEnd) {
        // Out-of-range bounds are clamped to the row, so an empty or inverted range returns true.
        iStart = Math.max(iStart, 0);
        iEnd = Math.min(iEnd, bArr.length);
        for(int iPos=iStart ; iPos<iEnd ; iPos++) {
            if(bArr[iPos] == 1) {
                return false;
            }
        }
        return true;
    }

    // true if no cell in rows [iStart, iEnd) of the given column is set
    static boolean a(byte[][] bArr, int iColIndex, int iStart, int iEnd) {
        iStart = Math.max(iStart, 0);
        iEnd = Math.min(iEnd, bArr.length);
        for(int iPos=iStart ; iPos<iEnd ; iPos++) {
            if(bArr[iPos][iColIndex] == 1) {
                return false;
            }
        }
        return true;
    }


    // penalty for runs of five or more equal cells, by rows or by columns
    static int a(b byteMatrix, boolean isRow) {
        int iLoop = (isRow ? byteMatrix.c : byteMatrix.b);
        int iMaxPos = (isRow ? byteMatrix.b : byteMatrix.c);
        int iScore = 0;
        byte[][] iMatrix = byteMatrix.a;

        for(int iLoopIdx=0 ; iLoopIdx<iLoop ; iLoopIdx++) {
            // -1 matches no cell, so the first cell always starts a run of 1.
            byte bCurrentBit = -1;
            int iCurrentRun = 0;

            for(int iPos=0 ; iPos<iMaxPos ; iPos++) {
                byte bBit = (isRow ? iMatrix[iLoopIdx][iPos] : iMatrix[iPos][iLoopIdx]);
                if(bBit == bCurrentBit) {
                    iCurrentRun++;

                } else {
                    if(iCurrentRun >= 5) {
                        // A run of 5 scores 3, and each extra cell adds 1: a run of 7 scores 5.
                        iScore += 3 + (iCurrentRun-5);
                    }

                    iCurrentRun = 1;
                    bCurrentBit = bBit;
                }
            }

            // A run that reaches the end of the line has no later change to close it, so it is
            // scored here.
            if(iCurrentRun >= 5) {
                iScore += 3 + (iCurrentRun-5);
            }
        }

        return iScore;
    }
}
