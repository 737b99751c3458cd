/*
 * Maps five FaceStatusEnum constants, OK and the four pitch-out-of-range statuses, to case numbers
 * 1 to 5; every other status stays 0 and so matches no case.
 */
package com.garlavo.liudao.ui.auth;

import com.baidu.idl.face.platform.FaceStatusEnum;

/**
 * Ordinal lookup table used when switching over {@link FaceStatusEnum} during face detection.
 */
public final class FaceStatusSwitchMapping {
	public static final int[] $SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum = new int[FaceStatusEnum.values().length];

	static {
		// The numbering differs from FaceLivenessStatusMapping, where the pitch statuses are 12 to
		// 15, so the two tables cannot be swapped.
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.OK.ordinal()] = 1;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Detect_PitchOutOfUpMaxRange.ordinal()] = 2;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Detect_PitchOutOfDownMaxRange.ordinal()] = 3;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Detect_PitchOutOfLeftMaxRange.ordinal()] = 4;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Detect_PitchOutOfRightMaxRange.ordinal()] = 5;
	}
}
