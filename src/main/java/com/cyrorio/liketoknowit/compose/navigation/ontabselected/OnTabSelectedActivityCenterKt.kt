package com.cyrorio.liketoknowit.compose.navigation.ontabselected
