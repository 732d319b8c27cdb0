package com.cyrorio.liketoknowit.compose.following
