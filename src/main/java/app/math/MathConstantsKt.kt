package app.math
