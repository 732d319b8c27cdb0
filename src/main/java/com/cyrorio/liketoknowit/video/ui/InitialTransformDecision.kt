package com.cyrorio.liketoknowit.video.ui

/** Decisão sobre a transformação inicial do vídeo: aplicar com width/height ou pular. */
sealed class InitialTransformDecision {
    /** Aplicar com estes width/height. */
    sealed class Apply : InitialTransformDecision() {
        /**
         * Both Apply subclasses expose width and height here, so callers can read the dimensions
         * without checking which source supplied them; Skip carries none.
         */
        abstract val width: Int
        abstract val height: Int
    }

    /** Dimensões obtidas do VideoSize. */
    data class FromVideoSize(override val width: Int, override val height: Int) : Apply()

    /** Dimensões obtidas do formato nativo do vídeo. */
    data class FromNativeDims(override val width: Int, override val height: Int) : Apply()

    /** Não aplicar; o motivo fica em reason. */
    data class Skip(val reason: SkipReason) : InitialTransformDecision()
}
