// Light terrain, simple variant, vertex code: its fragment stage needs nothing beyond the base's uv.
