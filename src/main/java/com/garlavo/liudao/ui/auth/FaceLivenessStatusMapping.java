/*
 * Builds, once at class initialization, a table from FaceStatusEnum ordinals to small case numbers
 * so liveness code can branch on a status with int cases.
 */
package com.garlavo.liudao.ui.auth;

import com.baidu.idl.face.platform.FaceStatusEnum;

/**
 * Ordinal lookup table used when switching over {@link FaceStatusEnum} during liveness detection.
 */
public final class FaceLivenessStatusMapping {
	/**
	 * Sized from values().length at runtime, so each constant of the linked library has a slot; a
	 * constant not assigned below reads as 0, which matches no case number.
	 */
	public static final int[] $SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum = new int[FaceStatusEnum.values().length];

	static {
		// Case numbers run 1 to 18 in listing order, independent of the ordinals: Liveness_Eye
		// maps to 5 wherever it sits in the enum, so a switch through the table takes case 5.
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.OK.ordinal()] = 1;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Liveness_OK.ordinal()] = 2;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Liveness_Completion.ordinal()] = 3;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Detect_DataNotReady.ordinal()] = 4;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Liveness_Eye.ordinal()] = 5;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Liveness_Mouth.ordinal()] = 6;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Liveness_HeadUp.ordinal()] = 7;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Liveness_HeadDown.ordinal()] = 8;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Liveness_HeadLeft.ordinal()] = 9;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Liveness_HeadRight.ordinal()] = 10;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Liveness_HeadLeftRight.ordinal()] = 11;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Detect_PitchOutOfUpMaxRange.ordinal()] = 12;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Detect_PitchOutOfDownMaxRange.ordinal()] = 13;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Detect_PitchOutOfLeftMaxRange.ordinal()] = 14;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Detect_PitchOutOfRightMaxRange.ordinal()] = 15;
		// If the linked library lacks any listed constant, initialization fails with
		// NoSuchFieldError instead of leaving that slot at 0.
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Error_Timeout.ordinal()] = 16;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Error_DetectTimeout.ordinal()] = 17;
		$SwitchMap$com$baidu$idl$face$platform$FaceStatusEnum[FaceStatusEnum.Error_LivenessTimeout.ordinal()] = 18;
	}
}
