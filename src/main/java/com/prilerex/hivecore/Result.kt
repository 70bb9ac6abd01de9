/*
 * Pairs an outcome code with a message; a non-negative code value means success, and of the listed
 * codes only Success has one.
 */
package com.prilerex.hivecore

data class Result(
		var code: Code = Code.Success,
) {
	/**
	 * Fixed from code at construction and not updated if code changes later. Because it sits
	 * outside the primary constructor, data-class equals, hashCode and copy ignore it.
	 */
	var message: String = code.name

	constructor(code: Code, message: String?): this(code) {
		// A null or blank message falls back to the code's name.
		this.message = if (message == null || message.isBlank()) code.name else message
	}


	/**
	 * Renaming the getter avoids a JVM signature clash with the isSuccess() function below.
	 */
	@get:JvmName("isSuccessProp")
	val isSuccess get() = code.value >= 0
	fun isSuccess() = isSuccess
	val isFailure get() = !isSuccess


	override fun toString(): String {
		return "Result(code=$code, message=$message)"
	}

	enum class Code(val value: Int) {
		Success(0),
		Failed(-100),
		InvalidParameters(-101),
		DecryptionFailed(-102),
		Canceled(-200),
		Timeout(-300),
		Unknown(-9999),
	}
}
