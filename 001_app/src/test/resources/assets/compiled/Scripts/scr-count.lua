frames = 0

function doRepeat()
  frames = frames + 1
end

function seen(count)
  last = count
end
